/*
 * Holds a stage string and a selection flag, which is read through isSelect() and set through
 * setSelect().
 */
package com.cylelia.quyixian.info;

public class StageInfo {
private boolean isSelect;
private String stage;
public boolean isSelect() {
	return isSelect;
}
public void setSelect(boolean isSelect) {
	this.isSelect = isSelect;
}
public String getStage() {
	return stage;
}
public void setStage(String stage) {
	this.stage = stage;
}

}
