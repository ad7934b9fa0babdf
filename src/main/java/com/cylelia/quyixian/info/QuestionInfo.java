/*
 * Couples a boolean State with a List of ErrorQuestionInfo; getInfo returns the same list
 * reference that setInfo stored.
 */
package com.cylelia.quyixian.info;

import java.util.List;

public class QuestionInfo {
 private boolean State;
 private List<ErrorQuestionInfo> Info;
public boolean isState() {
	return State;
}
public void setState(boolean state) {
	State = state;
}
public List<ErrorQuestionInfo> getInfo() {
	return Info;
}
public void setInfo(List<ErrorQuestionInfo> info) {
	Info = info;
}
}
