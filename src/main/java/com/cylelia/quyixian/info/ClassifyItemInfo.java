/*
 * Gson fills this node's ID and Name from keys of the same names.
 */
package com.cylelia.quyixian.info;

/**
 * One node of the catalogue level: its ID and its name.
 */
public class ClassifyItemInfo {
private int ID;
private String Name;
public int getID() {
	return ID;
}
public String getName() {
	return Name;
}

}
