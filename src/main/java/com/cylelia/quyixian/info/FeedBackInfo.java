/*
 * Holds one feedback text, set through setContent.
 */
package com.cylelia.quyixian.info;

/**
 * One saved feedback text.
 */
public class FeedBackInfo {
private String content;
public void setContent(String content) {
	this.content = content;
}

}
