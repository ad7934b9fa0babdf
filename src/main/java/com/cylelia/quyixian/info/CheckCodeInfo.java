/*
 * Gson fills Tip and Checkcode from the server's reply keys of the same names.
 */
package com.cylelia.quyixian.info;

/**
 * Answer to a reset-code request: a tip for the user and the Checkcode naming that request.
 */
public class CheckCodeInfo {
private String Tip;
private String Checkcode;
public String getTip() {
	return Tip;
}
public String getCheckcode() {
	return Checkcode;
}

}
