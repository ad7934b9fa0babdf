/*
 * Resolves names against the external storage root, which is read once into SDPath with a trailing
 * slash, and uses that root to check for, create and fill files. writeToSDfromInput creates its
 * target through createSDFile and copies the stream into it in 4 KiB chunks. The two static
 * methods build an Android/data/cache path from the same root without using SDPath, and they
 * create nothing on disk.
 */
package com.cylelia.quyixian.net;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private String SDPath;

	public FileUtils() {
		// 得到当前外部存储设备的目录
		SDPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/";
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @param fileName
	 * @return
	 */
	public File createSDFile(String fileName) {
		File file = new File(SDPath + fileName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 * @return
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDPath + dirName);
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断指定的文件是否存在
	 * 
	 * @param fileName
	 *            文件名
	 * @return
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPath + fileName);
		return file.exists();
	}

	/*
	 * 下载文件到SD卡
	 * 
	 * 参数path 文件的路径如 ，"test/"或"" 参数fileName 如"video.mp4" 参数inputStream 得到的下载流 返回一个File
	 * 
	 */
	public File writeToSDfromInput(String path, String fileName,
			InputStream inputStream) {
		// Write errors are printed, not thrown. The partial file is then deleted and null returned.
		File file = null;
		OutputStream outputStream = null;
		try {
			// 使用刚才方法的createSDFile方法
			file = createSDFile(path + fileName);

			outputStream = new FileOutputStream(file);

			byte[] buffer = new byte[4 * 1024];
			// 一次读取4K的文件，所有我们创建一个1024*4的字节数组
			int len;
			// read returns -1 only at the end of the stream; writing just len bytes keeps a short
			// final read, say 1000 of 4096, from copying stale bytes left in the buffer.
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			outputStream.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			file.delete();
			file = null;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			file = null;
		} finally {
			// 关闭输出流
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return file;
	}

	public static String getTakePhotoPath() {
 		// With the root at /storage/emulated/0, this yields
 		// /storage/emulated/0/Android/data/cache/takephoto.jpg; File drops the trailing separator
 		// from getCacheFile, so only one slash comes before the name.
 		return getCacheFile().getPath() + File.separator + "takephoto.jpg";
 	}

 	public static File getCacheFile() {
 		StringBuffer sb = new StringBuffer();
 		sb.append(Environment.getExternalStorageDirectory().getPath());
 		sb.append(File.separator);
 		sb.append("Android");
 		sb.append(File.separator);
 		sb.append("data");
 		sb.append(File.separator);
 		sb.append("cache");
 		sb.append(File.separator);
 		return new File(sb.toString());
 	}

}
