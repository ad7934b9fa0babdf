/*
 * Gson fills these fields from keys of the same names; Subject is a numeric code.
 */
package com.cylelia.quyixian.info;

/**
 * A book of the user's wrong-question book, with its subject code.
 */
public class BookDetailInfo {
private int BookID;
private String BookName;
private int Subject;
public int getBookID() {
	return BookID;
}
public String getBookName() {
	return BookName;
}
public int getSubject() {
	return Subject;
}

}
