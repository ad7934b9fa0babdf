/*
 * Pairs a State flag with a List of LastestNewsDetail, which is stored and returned by reference
 * without copying.
 */
package com.cylelia.quyixian.info;

import java.util.List;

public class LastestNewInfo {
 private boolean State;
 private List<LastestNewsDetail> Info;
public boolean isState() {
	return State;
}
public void setState(boolean state) {
	State = state;
}
public List<LastestNewsDetail> getInfo() {
	return Info;
}
public void setInfo(List<LastestNewsDetail> info) {
	Info = info;
}
 
}
