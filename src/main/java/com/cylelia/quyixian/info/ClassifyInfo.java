/*
 * Couples a boolean State with a ClassifyDetailInfo payload; the fields start false and null until
 * set.
 */
package com.cylelia.quyixian.info;

public class ClassifyInfo {
 private boolean State;
 private ClassifyDetailInfo Info;
public boolean isState() {
	return State;
}
public void setState(boolean state) {
	State = state;
}
public ClassifyDetailInfo getInfo() {
	return Info;
}
public void setInfo(ClassifyDetailInfo info) {
	Info = info;
}
 
}
