/*
 * Gson fills ID and Name from keys of the same names.
 */
package com.cylelia.quyixian.info;

/**
 * A knowledge point of a subject, with the selected flag that the list screen sets; the server
 * never sends the flag, so it starts false.
 */
public class ExamDetailInfo {
private int ID;
private String Name;
/**
 * No JSON key of this name is expected, so this keeps Java's default, false, until setSelect
 * changes it.
 */
private boolean isSelect;
public int getID() {
	return ID;
}
public String getName() {
	return Name;
}
public boolean isSelect() {
	return isSelect;
}
public void setSelect(boolean isSelect) {
	this.isSelect = isSelect;
}

}
