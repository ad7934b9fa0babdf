/*
 * Holds a boolean State and one TrainDetailInfo, both false or null until their setters run.
 */
package com.cylelia.quyixian.info;

public class TrainInfo {
 private boolean State;
 private TrainDetailInfo Info;
public boolean isState() {
	return State;
}
public void setState(boolean state) {
	State = state;
}
public TrainDetailInfo getInfo() {
	return Info;
}
public void setInfo(TrainDetailInfo info) {
	Info = info;
}

 
}
