/*
 * Gson fills these fields from the keys Token, Stage, Motto, Photo and Nickname.
 */
package com.cylelia.quyixian.info;

/**
 * The logged-in user that the login answers carry as LoginInfo's Info.
 */
public class PersonInfo {
private String Token;
private int Stage;
private String Motto;
private String Photo;
private String Nickname;
public String getToken() {
	return Token;
}
public int getStage() {
	return Stage;
}
public String getMotto() {
	return Motto;
}
public String getPhoto() {
	return Photo;
}
public String getNickname() {
	return Nickname;
}

}
