/*
 * Pairs a State flag with a PersonInfo; the no-argument constructor leaves them false and null,
 * and the other constructor sets both.
 */
package com.cylelia.quyixian.info;

public class LoginInfo {
private boolean State;
private PersonInfo Info;

public LoginInfo(){
	
}
public LoginInfo(boolean state,PersonInfo info){
	this.State = state;
	this.Info = info;
}
public boolean isState() {
	return State;
}
public void setState(boolean state) {
	State = state;
}
public PersonInfo getInfo() {
	return Info;
}
public void setInfo(PersonInfo info) {
	Info = info;
}
}
