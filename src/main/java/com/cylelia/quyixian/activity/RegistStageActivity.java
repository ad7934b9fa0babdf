/*
 * Shows a two-row list for picking the school stage during registration. The choice is kept in the
 * ShareUtils int "regist_stage", where 2 means the first row and 1 the second. onCreate reads the
 * stored value, and setView builds one StageInfo per label and marks the row whose label matches
 * it. A tap moves the mark and saves at once, and onDestroy writes the current value again.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelia.quyixian.R;
import com.cylelia.quyixian.adapter.StageAdapter;
import com.cylelia.quyixian.info.StageInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class RegistStageActivity extends Activity{
	private Button btn_back;
	private ListView listview;
	private TextView tv_title;
	StageAdapter adapter;
	ShareUtils su;
	/**
	 * Row order fixes the codes: the click handler maps position 0 to 2 and position 1 to 1.
	 */
	private String[] mSpinnerData = { "高中学段", "初中学段", };
	List<StageInfo> list = new ArrayList<StageInfo>();
	
	/**
	 * Replaced from preferences in onCreate; only a tap changes it after that.
	 */
	int stage_regist = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registstage_main);
		ActivityManagerUtil.addActivity(RegistStageActivity.this);
		su = new ShareUtils(RegistStageActivity.this);
		stage_regist = su.getInt("regist_stage", 2);
		setView();
	}
	
	private void setView() {
		btn_back = (Button) this.findViewById(R.id.btn_registstage_back);
		tv_title = (TextView) this.findViewById(R.id.tv_registstage_title);
		tv_title.setText("选择阶段");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ListView) this.findViewById(R.id.list_registstage);
		for (int i = 0; i < mSpinnerData.length; i++) {
			StageInfo stageInfo = new StageInfo();
			stageInfo.setStage(mSpinnerData[i]);
			// A stored value other than 1 or 2 gives "", which matches no label, so no row starts
			// selected.
			if (stageForStr(su.getInt("regist_stage", 2)).equals(mSpinnerData[i])) {
				stageInfo.setSelect(true);
			} else {
				stageInfo.setSelect(false);
			}

			list.add(stageInfo);
		}
		adapter = new StageAdapter(RegistStageActivity.this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Leaves exactly one row selected, the tapped one.
				for (int i = 0; i < list.size(); i++) {
					if (i == position) {
						list.get(i).setSelect(true);

					} else {
						list.get(i).setSelect(false);

					}
				}
				// 第一项为高中（2），第二项为初中（1）
				 if (position == 0) {
				 stage_regist = 2;
				 } else if (position == 1) {
				 stage_regist = 1;
				 } 
				adapter.notifyDataSetChanged();
				su.saveInt("regist_stage", stage_regist);
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Writes stage_regist back even when nothing was tapped, so a stored value outside 1 and 2
		// is kept as read.
		su.saveInt("regist_stage", stage_regist);
		super.onDestroy();
	}
	
	/**
	 * Maps 1 and 2 to their labels; any other code returns an empty string.
	 */
	private String stageForStr(int i) {
		String morenStage = "";
		switch (i) {
		case 1:
			morenStage = "初中学段";
			break;
		case 2:
			morenStage = "高中学段";
			break;
		default:
			break;
		}
		return morenStage;
	}
}
