package com.cylelia.quyixian.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Saves a POST response body to a local file.
 */
public class DownFileUtils {
	/**
	 * 从url下载文件，并保存为filepath + filename
	 * 
	 * @param context
	 * @param url
	 *            下载地址
	 * @param filepath
	 *            文件存放文件夹路径
	 * @param filename
	 *            文件命名
	 * @return 完整的文件路径，未获得输入流时返回"false"
	 * @throws IOException
	 */
	public static String downFile(final Context context, String url,
			String filepath, String filename, String contenttype)
			throws IOException {

		// filepath is joined to filename with no separator, so it must end in one: "dir/" +
		// "a.txt" gives "dir/a.txt".
		String filePath = null;

		// 文件files存放文件
		File files = new File(filepath);
		// 创建该文件夹
		if (!files.exists()) {
			// mkdirs also creates missing parent folders. Its result is not checked.
			files.mkdirs();
		}

		// 创建下载文件（以文件路径而命名该存放文件）
		File file = new File(filepath + filename);
		// 得到网络输入流
		InputStream inputStream = HttpUtils.getInputStreamByPost(url, null);
		// 构造文件输出流
		FileOutputStream outputStream = new FileOutputStream(file);
		// 构造一个文件输入缓存数组
		byte[] buf = new byte[1024];

		try {
			// 循环读取文件，若输入流为空则退出循环
			while (inputStream != null) {
				// buf>0才能写进文件中
				int numR = inputStream.read(buf);
				// read returns -1 at end of stream. A count of 0 also ends the loop.
				if (numR <= 0) {
					break;
				}
				// 从0开始写input

				outputStream.write(buf, 0, numR);

			}
		} finally {
			// 关闭输出流和网络输入流
			outputStream.close();
			if (inputStream != null) {
				inputStream.close();
			}
		}

		// 如果下载的文件为空也就是没下载到
		if (inputStream == null) {
			// With no stream the loop never runs and "false" is returned. The empty file created
			// above stays on disk.
			return "false";
		}
		// 获得完整的文件路径和文件名
		filePath = filepath + filename;

		return filePath;
	}

}
