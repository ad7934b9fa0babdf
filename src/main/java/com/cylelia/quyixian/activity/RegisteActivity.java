/*
 * Runs sign-up. It collects a phone number, a nickname and the password twice, and lets the user
 * pick a school stage on RegistStageActivity through the shared "regist_stage" preference, which
 * onCreate resets to 2 and onResume shows as a label. Submitting validates the input locally, then
 * posts the form on a request queue created for that one call. A "true" State is parsed as
 * LoginInfo, and its token, stage, motto, photo and nickname are stored along with a base URL
 * chosen by stage. LoginActivity.LoginAct is then finished,
 * ActivityManagerUtil.finishOtherZctivity is called and MainActivity is started. Any other State
 * is parsed as ResultInfo and its Info is shown.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.info.LoginInfo;
import com.cylelia.quyixian.info.ResultInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.JsonObjectPostRequest;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.view.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteActivity extends Activity {

	private Button btn_back, register_ok;
	private TextView regist_stage;
	private RelativeLayout regist_to_choosestage;

	private EditText name, nickname, pwd, surepwd;

	private Spinner mSpinner;

	int screenWidth;
	int screenHeigh;

	/**
	 * Written to "regist_stage" in onCreate, so every new registration screen starts on stage 2
	 * whatever was picked before.
	 */
	int stage = 2;
	ShareUtils su;
	private Map<String, String> mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		su = new ShareUtils(RegisteActivity.this);
		su.saveInt("regist_stage", stage);
		ActivityManagerUtil.addActivity(RegisteActivity.this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;

		regist_to_choosestage = (RelativeLayout) findViewById(R.id.regist_to_choosestage);
		regist_stage = (TextView) findViewById(R.id.regist_stage);

		btn_back = (Button) findViewById(R.id.regist_btn_back);
		btn_back.setOnClickListener(l);
		name = (EditText) findViewById(R.id.login_name_et);
		nickname = (EditText) findViewById(R.id.login_nickname_et);
		pwd = (EditText) findViewById(R.id.login_pwd_et);
		surepwd = (EditText) findViewById(R.id.login_surepwd_et);
		register_ok = (Button) findViewById(R.id.register_ok);
		register_ok.setOnClickListener(l);
		regist_to_choosestage.setOnClickListener(l);

	}

	private View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btn_back) {
				// Back closes this screen and opens LoginActivity again.
				finish();
				Intent in = new Intent(RegisteActivity.this,
						LoginActivity.class);
				startActivity(in);
			}
			// RegistStageActivity saves its choice under "regist_stage"; coming back here runs
			// onResume, which redraws the label.
			if (v == regist_to_choosestage) {
				Intent ii = new Intent(RegisteActivity.this,RegistStageActivity.class);
				startActivity(ii);
			}

			if (v == register_ok) {
				String username = name.getText().toString();
				String nick = nickname.getText().toString();

				String pword = pwd.getText().toString();
				String sure_pwd = surepwd.getText().toString();
				// Any username that is not exactly 11 characters, an empty one included, stops
				// here; the characters themselves are not checked against isMobileNO.
				if (username.length() != 11) {
					Toast.makeText(getApplication(), "请输入正确的手机号码",
							Toast.LENGTH_LONG).show();
					return;
				}
				// The checks run in this order and only the first failing one is shown; for
				// example, an empty nickname with mismatched passwords reports only the empty
				// nickname.
				if ("".equals(username)) {
					Toast.makeText(getApplication(), "手机号不能为空",
							Toast.LENGTH_LONG).show();
				} else if ("".equals(nick)) {
					Toast.makeText(getApplication(), "昵称不能为空",
							Toast.LENGTH_LONG).show();
				} else if ("".equals(pword)) {
					Toast.makeText(getApplication(), "密码不能为空",
							Toast.LENGTH_LONG).show();
				} else if ("".equals(sure_pwd)) {
					Toast.makeText(getApplication(), "确认密码不能为空",
							Toast.LENGTH_LONG).show();
				} else if (!pword.equals(sure_pwd)) {
					Toast.makeText(getApplication(), "两次输入的密码不一样",
							Toast.LENGTH_LONG).show();
				} else {
					MyProgressDialog.progressDialog(RegisteActivity.this);
					mMap = new HashMap<String, String>();
					mMap.put("un", username);
					mMap.put("pwd", pword);
					mMap.put("nickname", nick);
					// The stage is sent as a decimal string such as "2", read from preferences
					// rather than from the stage field.
					mMap.put("stage", su.getInt("regist_stage", 2)+"");
					mMap.put("token", su.getString("tokenqq", ""));
					mMap.put("photo", su.getString("photourl", ""));
					// Stored before the request is sent, so they remain even if registration
					// fails.
					su.saveString("un", username);
					su.saveString("pw", pword);
					//Volley请求开始
					RequestQueue mQueue = Volley
							.newRequestQueue(getApplicationContext());
					JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
							"https://App.learning-portal.example/CheckLogin.aspx?action=reg",
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									// Stops the queue that was built for this single request; the
									// error path does the same.
									mQueue.stop();
									if (MyProgressDialog.mProgressDialog.isShowing()
											&& MyProgressDialog.mProgressDialog != null) {
										MyProgressDialog.mProgressDialog.dismiss();
									}
									try {
										String state = response.getString("State");
										Gson gson = new Gson();
										if ("true".equals(state)) {
											Type listType1 = new TypeToken<LoginInfo>() {
											}.getType();
											// Gson maps the whole response into LoginInfo, and the
											// values stored below come from its getInfo() object.
											loginInfo = gson.fromJson(response.toString(), listType1);
											su.saveString("token", loginInfo.getInfo().getToken());
											su.saveInt("grade", loginInfo.getInfo().getStage());
											su.saveString("motto", loginInfo.getInfo().getMotto());
											su.saveString("photoUrl", loginInfo.getInfo().getPhoto());
											su.saveString("nickname", loginInfo.getInfo().getNickname());
											// Reads back the grade just saved: 2 selects the SEC
											// base URL, and any other value, 1 included, selects
											// the JEC one.
											if (su.getInt("grade", 0) == 2) {
												su.saveString("http_url",
														"https://App.learning-portal.example/SEC/index.aspx?");
											} else {
												su.saveString("http_url",
														"https://App.learning-portal.example/JEC/index.aspx?");
											}
											// Finishes the login screen through its static
											// reference, then calls
											// ActivityManagerUtil.finishOtherZctivity with this
											// activity before MainActivity is started.
											LoginActivity.LoginAct.finish();
											ActivityManagerUtil
													.finishOtherZctivity(RegisteActivity.this);
											Intent intent = new Intent(RegisteActivity.this,
													MainActivity.class);
											startActivity(intent);
										} else {
											Type listType = new TypeToken<ResultInfo>() {
											}.getType();
											// The failure body is parsed as ResultInfo only for
											// its Info message; a JSONException from a missing
											// State skips this and shows the network toast
											// instead.
											ResultInfo result = gson.fromJson(response.toString(),
													listType);
											Toast.makeText(RegisteActivity.this, result.getInfo(),
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(getApplication(), "网络异常，获取失败",
												Toast.LENGTH_SHORT).show();
									}

								}

							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									mQueue.stop();
									if (MyProgressDialog.mProgressDialog.isShowing()
											&& MyProgressDialog.mProgressDialog != null) {
										MyProgressDialog.mProgressDialog.dismiss();
									}
									Toast.makeText(getApplication(), "网络异常，获取失败",
											Toast.LENGTH_SHORT).show();
								}

							}, mMap);
					mQueue.add(jsonObjectPostRequest);

				}
			}

		}
	};

	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
		}

	};
	/**
	 * Replaced by the parsed object when registration succeeds.
	 */
	LoginInfo loginInfo = new LoginInfo();
	@Override
	protected void onResume() {
		// Runs on first show and again after returning from RegistStageActivity, so the label
		// follows the latest stored choice.
		regist_stage.setText(stageForStr(su.getInt("regist_stage", 2)));
		super.onResume();
	}
	
	/**
	 * Maps 1 and 2 to their labels; any other code gives an empty string, which leaves the label
	 * blank.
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
	/**
	 * Matches only the entire string: for example, "13800000000" passes, while "15400000000" or
	 * any 10-digit string fails.
	 */
	public static boolean isMobileNO(String mobiles) {
		// 11位手机号：13x、15x（154除外）、180及185-189开头
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
