/*
 * Gson fills ID and Title; LastestNewAdapter shows the title.
 */
package com.cylelia.quyixian.info;

/**
 * One news item of the list: its ID and its title.
 */
public class LastestNewsDetail {
private int ID;
private String Title;
public int getID() {
	return ID;
}
public String getTitle() {
	return Title;
}

}
