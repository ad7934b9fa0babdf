/*
 * Lets the user switch between the two school stages and saves the result. The list marks the
 * entry that matches the stored "grade". A tap updates the selection and sends a POST with the
 * matching stage number. A successful reply stores the new grade and the matching base URL, clears
 * "bookfragment" and finishes the screen. "stage_ischange" is false while the screen is open and
 * set to true on back and in onDestroy. onDestroy also broadcasts "update_bookmenu".
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.adapter.StageAdapter;
import com.cylelia.quyixian.info.StageInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.JsonObjectPostRequest;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: ChooseStageActivity.java
 * @Package: com.cylelia.quyixian.activity
 * @Description: 修改阶段的页面
 */
public class ChooseStageActivity extends Activity {
	private Button btn_back;
	private ListView list_stage;
	private TextView tv_stage_title;

	ShareUtils su;
	MainActivity activity;

	/**
	 * Set from the tapped position and read again in the success callback to store the new grade.
	 */
	int changeGrade;
	/**
	 * Request body parameters; only "stage" is put in.
	 */
	private Map<String, String> mMap;

	List<StageInfo> list = new ArrayList<StageInfo>();
	StageAdapter adapter;// adapter用以向列表填充内容

	/**
	 * The array order is also the grade mapping: index 0 means grade 2 and index 1 means grade 1.
	 */
	private String[] mSpinnerData = { "高中学段", "初中学段" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosestage_main);

		su = new ShareUtils(this);
		// Reset on entry, so it only reads true after this screen has been left.
		su.saveBoolean("stage_ischange", false);
		activity = new MainActivity();

		ActivityManagerUtil.addActivity(this);

		btn_back = (Button) this.findViewById(R.id.btn_stage_back);
		tv_stage_title = (TextView) this.findViewById(R.id.tv_stage_title);

		tv_stage_title.setText("修改阶段");
		btn_back.setOnClickListener(backListener);

		list_stage = (ListView) this.findViewById(R.id.list_stage);

		for (int i = 0; i < mSpinnerData.length; i++) {
			StageInfo stageInfo = new StageInfo();
			stageInfo.setStage(mSpinnerData[i]);
			// If "grade" is neither 1 nor 2, stageForStr returns "" and no entry starts selected.
			if (stageForStr().equals(mSpinnerData[i])) {
				stageInfo.setSelect(true);
			} else {
				stageInfo.setSelect(false);
			}
			list.add(stageInfo);
		}
		// 说明将被选中的stageInfo修改为select
		adapter = new StageAdapter(this, list);
		list_stage.setAdapter(adapter);
		list_stage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// 如果点击的位置不一样 那么将原来的选中的stageinfo的select修改为false
				// 点击的为true
				for (int i = 0; i < list.size(); i++) {
					if (i == position) {
						list.get(i).setSelect(true);
					} else {
						list.get(i).setSelect(false);
					}
				}
				// For example, tapping "初中学段" at position 1 sends stage 1.
				if (position == 0) {
					changeGrade = 2;
				} else if (position == 1) {
					changeGrade = 1;
				}
				adapter.notifyDataSetChanged();
				// A request is sent on every tap, even when the already selected entry is tapped
				// again.
				toChangeStage(changeGrade);
			}
		});
	}

	/**
	 * @Title: toChangeStage
	 * @return: void 根据选择进行 切换阶段功能
	 */
	@SuppressWarnings("deprecation")
	private void toChangeStage(int stage) {
		MyProgressDialog.progressDialog(this);
		// The token goes in the query string, while the stage goes in the POST body from mMap.
		String url = "https://App.studyapp.example/other.aspx?" + "token=" + su.getString("token", "") + "&action=changestage";
		mMap = new HashMap<String, String>();
		// The value is sent as text, for example "2".
		mMap.put("stage", stage + "");

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						//关闭进度条，修改阶段。Value保存到本地
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							String state = response.getString("State");
							if ("true".equals(state)) {
								su.saveInt("grade", su.getInt("grade", 0));
								// After this call, "grade" holds the newly chosen stage.
								su.saveInt("grade", changeGrade);
								// Clears "bookfragment" because the stage has changed.
								su.saveString("bookfragment", "");
								// The base URL picked here, which ends with "?", is the "http_url"
								// prefix that ChooseQuestionActivity builds its requests on.
								if (su.getInt("grade", 0) == 2) {
									su.saveString("http_url", "https://App.studyapp.example/SEC/index.aspx?");
								} else {
									su.saveString("http_url", "https://App.studyapp.example/JEC/index.aspx?");
								}
								Toast.makeText(ChooseStageActivity.this, response.getString("Info"), Toast.LENGTH_LONG)
										.show();
								// Finishing runs onDestroy, which sends the menu-update broadcast.
								ChooseStageActivity.this.finish();
							} else {
								// On failure the screen stays open, and the list keeps showing the
								// entry that was tapped.
								Toast.makeText(ChooseStageActivity.this, response.getString("Info"), Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ChooseStageActivity.this, "网络异常，获取失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(ChooseStageActivity.this, "网络异常，获取失败", Toast.LENGTH_SHORT).show();
					}
				}, mMap);
		// The request is queued on the static mQueue of MainActivity.
		MainActivity.mQueue.add(jsonObjectPostRequest);
	}

	/**
	 * @Title: backListener
	 * @Description: 返回按钮的功能
	 */

	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Sets the same flag that onDestroy sets, before the screen is closed.
			su.saveBoolean("stage_ischange", true);
			ChooseStageActivity.this.finish();
		}
	};

	@Override
	protected void onDestroy() {
		// Runs on every exit path, including after a successful change, so the book menu is always
		// told to update.
		su.saveBoolean("stage_ischange", true);
		// 发送广播，通知更新书本目录
		Intent intent = new Intent("update_bookmenu");
		sendBroadcast(intent);
		super.onDestroy();
	}

	// 当前学段对应的显示文字
	private String stageForStr() {
		// Stays empty for any grade other than 1 or 2.
		String morenStage = "";
//		1:初中
//		2:高中
		switch (su.getInt("grade", 0)) {
		case 1:
			morenStage = "初中学段";
			break;
		case 2:
			morenStage = "高中学段";
			break;
		}
		return morenStage;
	}

}
