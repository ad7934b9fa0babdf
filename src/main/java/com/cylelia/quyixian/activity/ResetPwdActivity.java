/*
 * Two-step password reset. The code button needs a non-empty account, starts a 60-second countdown
 * that locks the button, and posts "un" to resetpwd1. A successful reply is kept in resetInfo, and
 * its check code must be sent with step two. Submit validates the fields, then posts them with
 * that check code to resetpwd2. On success it finishes the existing login screen, starts a new
 * LoginActivity and calls ActivityManagerUtil.finishOtherZctivity. mMap is rebuilt for each
 * request, and resetInfo carries state between the two steps.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.info.ResetpwdInfo;
import com.cylelia.quyixian.info.ResultInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.JsonObjectPostRequest;
import com.cylelia.quyixian.view.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 修改密码界面
 */
public class ResetPwdActivity extends Activity {
	private Button btn_back,btn_getCode,btn_submit;
	private EditText et_un,et_code,et_newpwd,et_surepwd;
	int screenWidth;
	int screenHeigh;
	/**
	 * Built from the application context and stopped in onDestroy.
	 */
	private RequestQueue mQueue;
	private Map<String, String> mMap;
	/**
	 * Set only when step one succeeds; submit refuses to proceed while it is null or its check
	 * code is empty.
	 */
	ResetpwdInfo resetInfo;
	/**
	 * Created in setView before any click can reach time.start().
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpwd_main);
		ActivityManagerUtil.addActivity(this);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;		
		setView();
	}

	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	private void setView() {
		// Runs for 60 seconds with one-second ticks, so the button label counts down, for example
		// 60, 59, ... down to 1, before onFinish restores it.
		time = new TimeCount(60000, 1000);
		btn_back = (Button) findViewById(R.id.btn_resetpwd_back);		
		btn_getCode = (Button) findViewById(R.id.btn_resetpwd_code);
		btn_submit = (Button) findViewById(R.id.btn_resetpwd_submit);
		et_un = (EditText) findViewById(R.id.et_resetpwd_un);
		et_newpwd = (EditText) findViewById(R.id.et_resetpwd_newpwd);
		et_surepwd = (EditText) findViewById(R.id.et_resetpwd_surepwd);
		et_code = (EditText) findViewById(R.id.et_resetpwd_code);
		btn_back.setOnClickListener(clickListener);
		btn_getCode.setOnClickListener(clickListener);
		btn_submit.setOnClickListener(clickListener);
		
	}
	
	/**
	 * Countdown that disables the get-code button while it runs and re-enables it when it ends.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕
			btn_getCode.setText("获取验证码");
			btn_getCode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			btn_getCode.setClickable(false);// 防止重复点击
			// Integer division truncates, so 45300 ms remaining shows as 45.
			btn_getCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == btn_back) {
				finish();
			}
			if (v == btn_getCode) {
				if ("".equals(et_un.getText().toString())) {
					Toast.makeText(ResetPwdActivity.this, "请先输入账号", Toast.LENGTH_SHORT).show();
				}else {
					// The countdown starts before the request is sent, so the button stays locked
					// for the full minute even if the request fails.
					time.start();
					MyProgressDialog.progressDialog(ResetPwdActivity.this);
					// A fresh map per click, so fields from an earlier submit never leak into this
					// request.
					mMap = new HashMap<String, String>();
					mMap.put("un", et_un.getText().toString());
					JsonObjectPostRequest jsonObjectPostRequest=new JsonObjectPostRequest("https://app.service.example/CheckLogin.aspx?action=resetpwd1",
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if(MyProgressDialog.mProgressDialog.isShowing()&&MyProgressDialog.mProgressDialog!=null){
										MyProgressDialog.mProgressDialog.dismiss();
									}
									try {
										String state = response.getString("State");
										Gson gson = new Gson();
										// Success needs both the string State to be "true" and the
										// parsed isState() to be true before the tip is shown; the
										// failure branch reads the reply as ResultInfo instead.
										if ("true".equals(state)) {
											Type listType = new TypeToken<ResetpwdInfo>() {}.getType();
											// Stored on the activity so the submit handler can
											// later send its check code.
											resetInfo = gson.fromJson(response.toString(), listType);
											if (resetInfo.isState()) {
												Toast.makeText(ResetPwdActivity.this, resetInfo.getInfo().getTip(), Toast.LENGTH_SHORT).show();
											}
										}else {
											Type listType = new TypeToken<ResultInfo>() {}.getType();
											ResultInfo result = gson.fromJson(response.toString(), listType);
											Toast.makeText(ResetPwdActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(ResetPwdActivity.this, "网络异常，获取失败", Toast.LENGTH_SHORT).show();
									}
								}
							},new Response.ErrorListener() {
								
								@Override
								public void onErrorResponse(VolleyError error) {
									if(MyProgressDialog.mProgressDialog.isShowing()&&MyProgressDialog.mProgressDialog!=null){
										MyProgressDialog.mProgressDialog.dismiss();
									}
									Toast.makeText(ResetPwdActivity.this, "网络异常，获取失败", Toast.LENGTH_SHORT).show();
								}
							},mMap);
					mQueue.add(jsonObjectPostRequest);
					//等待网络请求时也可以隐藏键盘
					InputMethodManager iim = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					iim.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			if (v == btn_submit) {
				if ("".equals(et_un.getText().toString())) {
					Toast.makeText(getApplication(), "请正确输入手机号", Toast.LENGTH_LONG).show();
				}else if (et_un.getText().toString().length() != 11) {
					Toast.makeText(getApplication(), "请正确输入手机号", Toast.LENGTH_LONG).show();
				}else if ("".equals(et_newpwd.getText().toString())) {
					Toast.makeText(getApplication(), "请输入密码", Toast.LENGTH_LONG).show();
				}else if ("".equals(et_surepwd.getText().toString())) {
					Toast.makeText(getApplication(), "请确认密码", Toast.LENGTH_LONG).show();
				}else if ("".equals(et_code.getText().toString())) {
					Toast.makeText(getApplication(), "请输入验证码", Toast.LENGTH_LONG).show();
				}else if (!(et_newpwd.getText().toString().equals(et_surepwd.getText().toString()))) {
					Toast.makeText(getApplication(), "两次输入的密码不一样", Toast.LENGTH_LONG).show();
				}else if (resetInfo == null || "".equals(resetInfo.getInfo().getCheckcode())) {
					Toast.makeText(getApplication(), "无效的验证码，请重新获取验证码", Toast.LENGTH_LONG).show();
				}else {
					MyProgressDialog.progressDialog(ResetPwdActivity.this);
					mMap = new HashMap<String, String>();
					mMap.put("un", et_un.getText().toString());
					mMap.put("pwd", et_newpwd.getText().toString());
					mMap.put("pwd2", et_surepwd.getText().toString());
					mMap.put("code", et_code.getText().toString());
					// The check code from step one is sent back together with the code the user
					// typed.
					mMap.put("Checkcode", resetInfo.getInfo().getCheckcode());
					JsonObjectPostRequest jsonObjectPostRequest=new JsonObjectPostRequest("https://app.service.example/CheckLogin.aspx?action=resetpwd2",
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if(MyProgressDialog.mProgressDialog.isShowing()&&MyProgressDialog.mProgressDialog!=null){
										MyProgressDialog.mProgressDialog.dismiss();
									}
									try {
										String state = response.getString("State");
										if ("true".equals(state)) {
											Toast.makeText(getApplication(), "修改密码成功！", Toast.LENGTH_LONG).show();
											// The login screen is reached through
											// LoginActivity.LoginAct and finished before a new
											// instance is started.
											LoginActivity.LoginAct.finish();
											Intent in = new Intent(ResetPwdActivity.this, LoginActivity.class);
											startActivity(in);
						          		    // Receives this activity as its argument.
						          		    ActivityManagerUtil.finishOtherZctivity(ResetPwdActivity.this);
										}else {
											Toast.makeText(getApplication(), "失败，请重试！", Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							},new Response.ErrorListener() {
								
								@Override
								public void onErrorResponse(VolleyError error) {
									if(MyProgressDialog.mProgressDialog.isShowing()&&MyProgressDialog.mProgressDialog!=null){
										MyProgressDialog.mProgressDialog.dismiss();
									}
									Toast.makeText(getApplication(), "网络异常，获取失败", Toast.LENGTH_SHORT).show();
								}
							},mMap);
					mQueue.add(jsonObjectPostRequest);
					//等待网络请求时也可以隐藏键盘
					InputMethodManager iim = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					iim.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	};
}
