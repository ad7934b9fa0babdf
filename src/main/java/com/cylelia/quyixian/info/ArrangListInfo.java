/*
 * Holds one wrong-question entry that Gson fills from keys matching the field names. Setters let
 * the caller change any field after parsing.
 */
package com.cylelia.quyixian.info;

import android.text.Spanned;

/**
 * One wrong-question entry of a book. qtitle is the question rendered for the list; it is
 * transient so that Gson leaves it out.
 */
public class ArrangListInfo {
private String Question;
private String AddTime;
private String BookName;
private String N;
/**
 * ArrangeListAdapter shows this number as "第N页".
 */
private int Page;
private int BookID;
private int ID;
private int QuestionID;
private int TypeEasy;
/**
 * Gson leaves transient fields out, so this is null after parsing until setQtitle is called.
 * ArrangeListAdapter shows it as the row text.
 */
private transient Spanned qtitle;
public String getQuestion() {
	return Question;
}
public void setQuestion(String question) {
	Question = question;
}
public String getAddTime() {
	return AddTime;
}
public void setAddTime(String addTime) {
	AddTime = addTime;
}
public String getBookName() {
	return BookName;
}
public void setBookName(String bookName) {
	BookName = bookName;
}
public String getN() {
	return N;
}
public void setN(String n) {
	N = n;
}
public int getPage() {
	return Page;
}
public void setPage(int page) {
	Page = page;
}
public int getBookID() {
	return BookID;
}
public void setBookID(int bookID) {
	BookID = bookID;
}
public int getID() {
	return ID;
}
public void setID(int iD) {
	ID = iD;
}
public int getQuestionID() {
	return QuestionID;
}
public void setQuestionID(int questionID) {
	QuestionID = questionID;
}
public int getTypeEasy() {
	return TypeEasy;
}
public void setTypeEasy(int typeEasy) {
	TypeEasy = typeEasy;
}
public Spanned getQtitle() {
	return qtitle;
}
public void setQtitle(Spanned qtitle) {
	this.qtitle = qtitle;
}

}
