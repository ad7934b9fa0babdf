/*
 * Pairs an int MySyn with a String-to-String map SynList; the map is stored and returned by
 * reference, not copied.
 */
package com.cylelia.quyixian.info;

import java.util.Map;

public class KnowledgeItemInfo {
 private int MySyn;
 private Map<String, String> SynList;
public int getMySyn() {
	return MySyn;
}
public void setMySyn(int mySyn) {
	MySyn = mySyn;
}
public Map<String, String> getSynList() {
	return SynList;
}
public void setSynList(Map<String, String> synList) {
	SynList = synList;
}
 
}
