/*
 * Holds three string fields, dl_title, dl_state and dl_url, with matching accessors; dl_state is a
 * String rather than a flag, so any text may be stored.
 */
package com.cylelia.quyixian.info;

public class DownLoadInfo {
  private String dl_title;
  private String dl_state;
  private String dl_url;
public String getDl_title() {
	return dl_title;
}
public void setDl_title(String dl_title) {
	this.dl_title = dl_title;
}
public String getDl_state() {
	return dl_state;
}
public void setDl_state(String dl_state) {
	this.dl_state = dl_state;
}
public String getDl_url() {
	return dl_url;
}
public void setDl_url(String dl_url) {
	this.dl_url = dl_url;
}
  
}
