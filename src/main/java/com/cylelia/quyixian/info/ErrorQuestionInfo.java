/*
 * Gson fills these fields. ChooseQuestionListAdapter joins the IDs into its qids parameter.
 */
package com.cylelia.quyixian.info;

/**
 * A question on a book's page: its ID, its HTML text (Q) and its number on the page (N).
 */
public class ErrorQuestionInfo {
private int ID;
private String Q;
private String N;
public int getID() {
	return ID;
}
public String getQ() {
	return Q;
}
public String getN() {
	return N;
}

}
