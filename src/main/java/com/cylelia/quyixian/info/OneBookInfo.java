/*
 * Gson fills both fields; only Info has a getter, so State is never read.
 */
package com.cylelia.quyixian.info;

import java.util.List;

/**
 * Wrapper pairing a State flag with a list of BookDetailInfo.
 */
public class OneBookInfo {
private boolean State;
private List<BookDetailInfo> Info;
public List<BookDetailInfo> getInfo() {
	return Info;
}

}
