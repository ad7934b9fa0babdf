/*
 * Serializable holder that pairs a boolean State with a List of ASInfo; serializing it also
 * serializes that list and its elements.
 */
package com.cylelia.quyixian.info;

import java.io.Serializable;
import java.util.List;

public class AddSelectInfo implements Serializable {
private boolean State;
private List<ASInfo> Info;
public boolean isState() {
	return State;
}
public void setState(boolean state) {
	State = state;
}
public List<ASInfo> getInfo() {
	return Info;
}
public void setInfo(List<ASInfo> info) {
	Info = info;
}


}
