/*
 * Holds a boolean State and one KnowledgeItemInfo, which carries the int and map data.
 */
package com.cylelia.quyixian.info;

public class KnowledgeInfo {
 private boolean State;
 private KnowledgeItemInfo Info;
public boolean isState() {
	return State;
}
public void setState(boolean state) {
	State = state;
}
public KnowledgeItemInfo getInfo() {
	return Info;
}
public void setInfo(KnowledgeItemInfo info) {
	Info = info;
}

}
