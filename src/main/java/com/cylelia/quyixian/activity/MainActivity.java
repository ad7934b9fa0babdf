/*
 * Builds the main screen and sets up state that other screens rely on. It registers itself with
 * ActivityManagerUtil, creates the shared Volley queue in mQueue, and makes the current user's
 * download folder in Contents.filePath. It then puts MyBookFragment in the content frame and
 * LeftFragment in the menu frame. switchContent is how menu items swap the right-hand content.
 */
package com.cylelia.quyixian.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.contents.Contents;
import com.cylelia.quyixian.fragment.LeftFragment;
import com.cylelia.quyixian.fragment.MyBookFragment;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.ShareUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;

/**
 * 主界面：右边是内容，左边是滑动菜单
 */
public class MainActivity extends FragmentActivity {

	/**
	 * ChooseQuestionListAdapter and MipcaActivityCapture send their requests through
	 * MainActivity.mQueue. It stays null until onCreate has run, and every new MainActivity
	 * replaces it with a fresh queue.
	 */
	public static RequestQueue mQueue;
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActivityManagerUtil.addActivity(this);
		mQueue = Volley.newRequestQueue(getApplicationContext());

		// 下载目录
		ShareUtils su = new ShareUtils(this);
		// The name saved under "un" gives each user a separate folder. For example, un "u1" gives
		// <external storage>/studyapp/u1/.
		Contents.filePath = Environment.getExternalStorageDirectory() + "/studyapp/" + su.getString("un", "") + "/";
		new File(Contents.filePath).mkdirs();

		slidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
		// A single transaction fills both frames, so the content and the menu appear together.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MyBookFragment())
				.replace(R.id.menu_frame, new LeftFragment()).commit();
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * 切换右边的内容并关闭菜单
	 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		// The menu slides away, so the newly chosen content is visible at once.
		slidingMenu.showContent();
	}
}
