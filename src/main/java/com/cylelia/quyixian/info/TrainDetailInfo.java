/*
 * Gson fills these three fields from the keys Q, A and S.
 */
package com.cylelia.quyixian.info;

/**
 * A variant training: its question (Q), answer (A) and solution (S), all HTML.
 */
public class TrainDetailInfo {
private String Q;
private String A;
private String S;
public String getQ() {
	return Q;
}
public String getA() {
	return A;
}
public String getS() {
	return S;
}

}
