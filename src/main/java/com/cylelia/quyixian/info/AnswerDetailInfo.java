/*
 * Holds a question's answer and analysis, filled by Gson from the keys Ans and Ana.
 */
package com.cylelia.quyixian.info;

/**
 * A question's answer (Ans) and analysis (Ana), both HTML.
 */
public class AnswerDetailInfo {
private String Ans;
private String Ana;
public String getAns() {
	return Ans;
}
public String getAna() {
	return Ana;
}

}
