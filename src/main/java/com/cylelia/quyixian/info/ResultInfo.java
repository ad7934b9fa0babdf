/*
 * Gson fills both fields; only Info has a getter.
 */
package com.cylelia.quyixian.info;

/**
 * Plain answer of the server: a State flag and an Info text.
 */
public class ResultInfo {
private boolean State;
private String Info;
public String getInfo() {
	return Info;
}

}
