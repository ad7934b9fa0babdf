package com.cylelia.quyixian.contents;

/**
 * Subject codes are numeric strings, not ints. Maths has three codes: WENSHU, LISHU and SHUXUE.
 */
public class Contents {
	public static String YINGYU = "1";//英语
	public static String WENSHU = "2";//文数
	public static String LISHU = "3";//理数
	public static String YUWEN = "4";//语文
	public static String ZHENGZHI = "5";//政治
	public static String SHENGWU = "6";//生物
	public static String LISHI = "7";//历史
	public static String DILI = "8";//地理
	public static String WULI = "9";//物理
	public static String HUAXUE = "10";//化学
	public static String SHUXUE = "11";//数学
	public static String filePath = "";
}
