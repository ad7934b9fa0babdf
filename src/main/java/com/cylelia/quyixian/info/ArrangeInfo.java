/*
 * Wraps a boolean State together with one ArrangeDetail, exposed through plain getters and
 * setters.
 */
package com.cylelia.quyixian.info;

public class ArrangeInfo {
private boolean State;
private ArrangeDetail Info;
public boolean isState() {
	return State;
}
public void setState(boolean state) {
	State = state;
}
public ArrangeDetail getInfo() {
	return Info;
}
public void setInfo(ArrangeDetail info) {
	Info = info;
}

}
