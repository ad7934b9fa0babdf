/*
 * Pairs a boolean State with a single CheckCodeInfo, reached only through plain accessors.
 */
package com.cylelia.quyixian.info;

public class ResetpwdInfo {
private boolean State;
private CheckCodeInfo Info;
public boolean isState() {
	return State;
}
public void setState(boolean state) {
	State = state;
}
public CheckCodeInfo getInfo() {
	return Info;
}
public void setInfo(CheckCodeInfo info) {
	Info = info;
}

}
