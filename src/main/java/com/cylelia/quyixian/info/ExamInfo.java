/*
 * Pairs a boolean State with a List of ExamDetailInfo; the list reference is kept and returned as
 * given.
 */
package com.cylelia.quyixian.info;

import java.util.List;

public class ExamInfo {
private boolean State;
private List<ExamDetailInfo> Info;
public boolean isState() {
	return State;
}
public void setState(boolean state) {
	State = state;
}
public List<ExamDetailInfo> getInfo() {
	return Info;
}
public void setInfo(List<ExamDetailInfo> info) {
	Info = info;
}
}
