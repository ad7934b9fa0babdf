/*
 * Maps integer subject codes to Chinese subject names under two separate numbering schemes, each a
 * plain switch.
 */
package com.cylelia.quyixian.net;

public class SubjectTool {
	
	/**
	 * 用科目代码来获取科目文字
	 */
	public static String getSubject(int subject_code) {
		// Codes outside 1 to 11 fall through to default and return this empty string.
		String subject = "";
		switch (subject_code) {
		case 1:
			subject = "英语";
			break;
		case 2:
			subject = "文数";
			break;
		case 3:
			subject = "理数";
			break;
		case 4:
			subject = "语文";
			break;
		case 5:
			subject = "政治";
			break;
		case 6:
			subject = "生物";
			break;
		case 7:
			subject = "历史";
			break;
		case 8:
			subject = "地理";
			break;
		case 9:
			subject = "物理";
			break;
		case 10:
			subject = "化学";
			break;
		case 11:
			subject = "数学";
			break;
		default:
			break;
		}
		return subject;
	}
	
	/**
	 * 用另一套科目代码来获取科目文字
	 */
	public static String getSubject_jec(int subject_code) {
		// This scheme covers codes 1 to 10 in a different order, so code 1 gives 语文 here but 英语
		// from getSubject. Unknown codes return the empty string.
		String subject_jec = "";
		
		switch (subject_code) {
		case 1:
			subject_jec = "语文";
			break;
		case 2:
			subject_jec = "数学";
			break;
		case 3:
			subject_jec = "英语";
			break;
		case 4:
			subject_jec = "物理";
			break;
		case 5:
			subject_jec = "化学";
			break;
		case 6:
			subject_jec = "生物";
			break;
		case 7:
			subject_jec = "思想品德";
			break;
		case 8:
			subject_jec = "历史";
			break;
		case 9:
			subject_jec = "地理";
			break;
		case 10:
			subject_jec = "科学";
			break;
		default:
			break;
		}
	return subject_jec;
	}
}
