/*
 * Gson fills these two fields from the keys access_token and openid.
 */
package com.cylelia.quyixian.info;

/**
 * What the QQ sign-in hands back: the session's access token and the account's openid.
 */
public class QqRequestInfo {
private String access_token;
private String openid;
public String getAccess_token() {
	return access_token;
}
public String getOpenid() {
	return openid;
}

}
