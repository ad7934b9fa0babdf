/*
 * Gson fills these from the keys nickname and figureurl_qq_1.
 */
package com.cylelia.quyixian.info;

/**
 * The QQ profile: nickname and the URL of the small head picture.
 */
public class QqUserInfo {
private String nickname;
private String figureurl_qq_1;
public String getNickname() {
	return nickname;
}
public String getFigureurl_qq_1() {
	return figureurl_qq_1;
}

}
