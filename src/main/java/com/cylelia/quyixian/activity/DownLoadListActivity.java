/*
 * Shows the files in the download folder named by Contents.filePath, newest first. Each entry gets
 * the file name, a finished or failed state based on the file size, and a relative path built from
 * the stored "un" value. The no-data text replaces the list when there are no files.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelia.quyixian.R;
import com.cylelia.quyixian.adapter.DownLoadAdapter;
import com.cylelia.quyixian.contents.Contents;
import com.cylelia.quyixian.info.DownLoadInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Title: DownLoadListActivity.java
 * @Package: com.cylelia.quyixian.activity
 * @Description: 下载列表
 */
public class DownLoadListActivity extends Activity {

	DownLoadAdapter downloadAdapter;
	private Button btn_down_back;
	private ListView download_list;
	private TextView tv_nodata;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_main);

		ActivityManagerUtil.addActivity(this);
		btn_down_back = (Button) this.findViewById(R.id.btn_down_back);
		btn_down_back.setOnClickListener(backListener);

		TextView title=(TextView) this.findViewById(R.id.tv_down_title);
		title.setText("下载列表");
		download_list = (ListView) this.findViewById(R.id.download_list);
		tv_nodata = (TextView) this.findViewById(R.id.tv_nodata);

		// 给listview设置内容
		if (getlistData().size() > 0) {
			download_list.setVisibility(View.VISIBLE);
			tv_nodata.setVisibility(View.GONE);
			downloadAdapter = new DownLoadAdapter(this, getlistData());
			download_list.setAdapter(downloadAdapter);
		} else {
			download_list.setVisibility(View.GONE);
			tv_nodata.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * @Title: getlistData
	 * @return: List<DownLoadInfo> 读取下载目录中的文件生成列表
	 */
	private List<DownLoadInfo> getlistData() {
		ShareUtils su = new ShareUtils(this);
		List<DownLoadInfo> dlList = new ArrayList<DownLoadInfo>();
		File file = new File(Contents.filePath);
		// A missing path or a plain file yields an empty list.
		if (file.isDirectory()) {
			File[] fileArray = file.listFiles();
			// listFiles returns null when the folder cannot be read, which is treated like an
			// empty folder.
			if (fileArray != null && fileArray.length != 0) {
				fileArray = sort(fileArray);
				for (int i = 0; i < fileArray.length; i++) {
					DownLoadInfo info=new DownLoadInfo();
					String filename=fileArray[i].getName();
					info.setDl_title(filename);
					// A zero-length file is shown as failed and any non-empty file as finished.
					if (fileArray[i].length()>0) {
						info.setDl_state("下载完成！");
					}else {
						info.setDl_state("下载失败！");
					}
					// For example, a "un" value of "u1" and a file named "a.pdf" give
					// "studyapp/u1/a.pdf".
					info.setDl_url("studyapp/"+su.getString("un", "")+"/"+filename);
					dlList.add(info);
				}
			}
		}
		return dlList;
	}

	/**
	 * Sorts in place, newest first, by swapping whenever a later file has a newer lastModified
	 * time; this takes n²/2 comparisons. For example, times 10, 30, 20 end up ordered 30, 20, 10.
	 */
	public File[] sort(File[] fileArray) {
		for (int j = 0; j < fileArray.length; j++) {
			for (int i = j + 1; i < fileArray.length; i++) {
				if (fileArray[j].lastModified() < fileArray[i].lastModified()) {
					File f = fileArray[j];
					fileArray[j] = fileArray[i];
					fileArray[i] = f;
				}
			}
		}
		return fileArray;
	}
	// 返回按钮的功能实现
	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Compared by reference, since only this button uses the listener.
			if (v == btn_down_back) {
				DownLoadListActivity.this.finish();
			}
		}
	};
}
