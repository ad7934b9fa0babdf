/*
 * Storage helpers: hasSDCard reports whether external storage is mounted, and getRootFilePath
 * picks the base folder for files accordingly.
 */
package com.cylelia.quyixian.view;

import android.os.Environment;

public class CommonUtil {

	public static boolean hasSDCard() {
		// Only MEDIA_MOUNTED counts; a read-only mount does not.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The external storage's root, or the data folder when no SD card is mounted; it ends in "/".
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		} else {
			return Environment.getDataDirectory().getAbsolutePath() + "/data/";
		}
	}
}
