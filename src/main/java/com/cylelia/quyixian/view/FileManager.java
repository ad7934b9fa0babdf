/*
 * Returns the picture folder under CommonUtil's root path; only the SD-card branch ends with a
 * slash.
 */
package com.cylelia.quyixian.view;

public class FileManager {

	public static String getSaveFilePath() {
			if (CommonUtil.hasSDCard()) {
				return CommonUtil.getRootFilePath() + "quyixian" + "/pics/";// 保存到sd卡
			} else {
				return CommonUtil.getRootFilePath() + "quyixian" + "/pics";
			}
	}
}
