/*
 * Helpers for saving files to external storage. hasSDCard tells whether storage is mounted;
 * download opens the stream from HttpUtils and copies it into the file in 4 KB chunks.
 */
package com.cylelia.quyixian.net;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyDownloadUtils {

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Saves the body of url to the file at path. The file is made first, so a failed fetch leaves
	 * it empty, which the download list shows as failed.
	 */
	public static void download(Context context, String url, String path) {
		File file = new File(path);
		// A path with no directory part gives a null parent here.
		file.getParentFile().mkdirs();
		InputStream in = HttpUtils.getInputStreamFormUrl(url);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// When HttpUtils returns no stream, the loop is skipped.
			if (in != null) {
				byte[] buffer = new byte[4 * 1024];
				int len;
				// read returns -1 at the end of the stream; each chunk writes only the len bytes
				// that were read.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The output is closed first and then the input; an IOException from either is only
			// printed.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
