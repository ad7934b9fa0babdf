/*
 * Pairs a boolean State with a single AnswerDetailInfo payload; both stay false and null until
 * their setters run.
 */
package com.cylelia.quyixian.info;

public class AnswerInfo {
   private boolean State;
   private AnswerDetailInfo Info;
   
public boolean isState() {
	return State;
}
public void setState(boolean state) {
	State = state;
}
public AnswerDetailInfo getInfo() {
	return Info;
}
public void setInfo(AnswerDetailInfo info) {
	Info = info;
}
   
   
}
