/*
 * Bean with a name, an IsChild flag and a List of ClassifyItemInfo; getList returns the stored
 * list itself, so changes through it alter this object.
 */
package com.cylelia.quyixian.info;

import java.util.List;

public class ClassifyDetailInfo {
  private String name;
  private boolean IsChild;
  private List<ClassifyItemInfo> List;
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public boolean isIsChild() {
	return IsChild;
}
public void setIsChild(boolean isChild) {
	IsChild = isChild;
}
public List<ClassifyItemInfo> getList() {
	return List;
}
public void setList(List<ClassifyItemInfo> list) {
	List = list;
}
  
}
