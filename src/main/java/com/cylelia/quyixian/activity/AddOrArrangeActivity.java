/*
 * Shows a screen offering two next steps for the question bank chosen earlier. The add entry
 * forwards bid, flag, action and the AddSelectInfo object unchanged to ChoosePageActivity. The
 * arrange entry forwards only bid to ArrangeActivity. The title comes from the "bookname" value
 * kept through ShareUtils, and each new instance is stored in the static aoaAct and registered
 * with ActivityManagerUtil.addActivity.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelia.quyixian.R;
import com.cylelia.quyixian.info.AddSelectInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.ShareUtils;

// 选择题库主页显示增加或安排界面
public class AddOrArrangeActivity  extends Activity {
	
	private Button btn_back;
	private RelativeLayout btn_add;
	private RelativeLayout btn_arrange;
	
	private TextView tv_title;
	
	private int bid;
	private int classifyid;
	
	/**
	 * Stays "false" only when the activity starts with no extras; when extras arrive it takes
	 * whatever the caller put under "flag".
	 */
	private String flag = "false";
	String action;
	
	ShareUtils shareUtils;
	int screenWidth;
	int screenHeigh;
	
	AddSelectInfo asInfo;
	
	
	/**
	 * Holds the most recently created instance, assigned at the start of onCreate.
	 */
	public static Activity aoaAct; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addorarrange_main);
		aoaAct = this;
		ActivityManagerUtil.addActivity(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;

		shareUtils = new ShareUtils(this);

		// Extras are optional; without them bid stays 0 and action and asInfo stay null, and those
		// defaults are what get forwarded on click.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bid = bundle.getInt("bid");
			flag = bundle.getString("flag");
			action = bundle.getString("action");
			asInfo = (AddSelectInfo) bundle.getSerializable("AddSelectInfo_data");
		}
		
		btn_back = (Button) findViewById(R.id.btn_addorarrange_back);
		btn_add = (RelativeLayout) findViewById(R.id.btn_addorarrange_add);
		btn_arrange = (RelativeLayout) findViewById(R.id.btn_addorarrange_arrange);
		tv_title = (TextView) findViewById(R.id.tv_addorarrange_title);
		
		// Falls back to "选择" when no bookname has been saved.
		tv_title.setText(shareUtils.getString("bookname", "选择"));
		btn_add.setOnClickListener(clickListener);
		btn_arrange.setOnClickListener(clickListener);
		btn_back.setOnClickListener(clickListener);
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks are matched by identity against the three stored views, so each click runs
			// exactly one branch.
			if (v == btn_back) {
				finish();
			}
			if (v == btn_add) {
				Intent in = new Intent(AddOrArrangeActivity.this,
						ChoosePageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("bid", bid);
				bundle.putString("flag", flag);
				bundle.putString("action", action);
				bundle.putSerializable("AddSelectInfo_data", asInfo);
				in.putExtras(bundle);
				startActivity(in);
			}
			// ArrangeActivity receives only bid, not flag, action or the selection data.
			if (v == btn_arrange) {
				Intent inn = new Intent(AddOrArrangeActivity.this,
						ArrangeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("bid", bid);
				inn.putExtras(bundle);
				startActivity(inn);
			}
		}
	};
}
