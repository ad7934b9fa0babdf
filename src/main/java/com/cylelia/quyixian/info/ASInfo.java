/*
 * Holds one book entry, which Gson fills from JSON keys of the same names. It is Serializable so
 * that it can travel inside a Bundle.
 */
package com.cylelia.quyixian.info;

import java.io.Serializable;

/**
 * One book of a catalogue leaf: its ID, its name and its source's name (SubName).
 */
public class ASInfo implements Serializable {
private int ID;
private String Name;
private String SubName;
public int getID() {
	return ID;
}
public String getName() {
	return Name;
}
public String getSubName() {
	return SubName;
}

}
