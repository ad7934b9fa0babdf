/*
 * Bean holding two strings, Page and Now, a List of ArrangListInfo, and two int counters, Qcount
 * and OrderNum; the list is stored and returned by reference, and the ints start at zero.
 */
package com.cylelia.quyixian.info;

import java.util.List;

public class ArrangeDetail {
 private String Page;
 private String Now;
 private List<ArrangListInfo> List;
 private int Qcount;
 private int OrderNum;
public List<ArrangListInfo> getList() {
	return List;
}
public void setList(List<ArrangListInfo> list) {
	List = list;
}

public int getQcount() {
	return Qcount;
}
public void setQcount(int qcount) {
	Qcount = qcount;
}
public int getOrderNum() {
	return OrderNum;
}
public void setOrderNum(int orderNum) {
	OrderNum = orderNum;
}
public String getPage() {
	return Page;
}
public void setPage(String page) {
	Page = page;
}
public String getNow() {
	return Now;
}
public void setNow(String now) {
	Now = now;
}
 
}
