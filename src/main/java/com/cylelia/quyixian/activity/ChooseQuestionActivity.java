/*
 * Loads the questions on one book page and lets the user pick them. A GET request is built from
 * the stored base URL, token, book id and page number. A successful reply is parsed with Gson into
 * QuestionInfo. A worker thread then turns each question into a Spanned and sends message 0 to
 * mHandler, which builds the adapter on the UI thread. The progress dialog opened before the
 * request is dismissed on every reply path. The back button and the two buttons of the dialog from
 * showChooseDialog share one click listener; the dialog buttons open the next screen and close
 * this one.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.adapter.ChooseQuestionListAdapter;
import com.cylelia.quyixian.info.AddSelectInfo;
import com.cylelia.quyixian.info.QuestionInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.view.MyProgressDialog;
import com.cylelia.quyixian.view.URLDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: ChooseQuestionActivity.java
 * @Package: com.cylelia.quyixian.activity
 * @Description: 根据书本的ID号查询当页的所有错题
 */
public class ChooseQuestionActivity extends Activity {
	/**
	 * Stays empty until mHandler receives message 0 and sets the adapter.
	 */
	private ListView choosequestion_list;
	private TextView tv_nodata;
	/**
	 * btn_sure is passed into the adapter, so the adapter can use it as well as this activity.
	 */
	private Button btn_back, btn_sure;
	/**
	 * btn_addsure and btn_continue are only assigned in showChooseDialog, so before that the
	 * listener's identity checks against them never match a real view.
	 */
	private TextView btn_addsure, btn_continue, tv_title,tv_pagenum;

	/**
	 * bid and id are sent in the request and bid is passed on by the confirm button, while bookid
	 * is only passed on as "bid" by the continue button.
	 */
	int bookid, bid, id;
	/**
	 * Neither is read here; both are only forwarded to the next activity.
	 */
	String flag,action;

	ShareUtils su;

	QuestionInfo qInfo;
	ChooseQuestionListAdapter cqListAdapter;
	MainActivity mainact;
	ProgressDialog progressDialog;

	/**
	 * Holds one Spanned per question, in the same order as qInfo.getInfo(). The worker thread
	 * fills it, and the UI thread reads it only after message 0 has been sent.
	 */
	List<Spanned> qspannedlist = new ArrayList<Spanned>();

	Dialog dialog;
	int screenWidth;
	int screenHeigh;

	/**
	 * Passed along unchanged under the key "AddSelectInfo_data".
	 */
	AddSelectInfo asInfo;

	// 题目内容转换完成后关闭进度条并显示列表
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is handled, and the worker thread sends it once after every question
			// has been converted.
			switch (msg.what) {
			case 0:
				if (MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog != null) {
					MyProgressDialog.mProgressDialog.dismiss();
				}
				// The Handler was created without a Looper argument on the thread that built the
				// activity, so this code runs there and can touch views. The adapter gets the full
				// question list, the stored token and the finished spans.
				cqListAdapter = new ChooseQuestionListAdapter(ChooseQuestionActivity.this, qInfo.getInfo(),
						btn_sure, su.getString("token", ""), qspannedlist);
				choosequestion_list.setAdapter(cqListAdapter);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosequestion_main);
		ActivityManagerUtil.addActivity(this);
		// 初始化share
		su = new ShareUtils(this);
		mainact = new MainActivity();

		// 获取屏幕宽度和高度
		DisplayMetrics dm = new DisplayMetrics();
		// Only screenWidth is read later, to size the choice dialog.
		ChooseQuestionActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;


		// With no extras, the ints stay 0 and the strings stay null, so the request is sent with
		// bid=0 and id=0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bookid = bundle.getInt("bookid");
			bid = bundle.getInt("bid");
			id = bundle.getInt("id");
			flag = bundle.getString("flag");
			action = bundle.getString("action");
			asInfo = (AddSelectInfo) bundle.getSerializable("AddSelectInfo_data");
		}

		btn_back = (Button) this.findViewById(R.id.btn_choosequestion_back);
		btn_sure = (Button) this.findViewById(R.id.btn_choosequestion_sure);
		tv_title = (TextView) this.findViewById(R.id.tv_choosequestion_title);
		tv_pagenum = (TextView) this.findViewById(R.id.tv_choosequestion_page);
		choosequestion_list = (ListView) this.findViewById(R.id.choosequestion_list);
		tv_nodata = (TextView) this.findViewById(R.id.choosequestion_tv_nodata);
		// This text only becomes visible when the reply has no questions.
		tv_nodata.setText("暂无数据！");
		// 进入页面就请求数据
		add_selpage(bid, id);

		tv_title.setText("选择错题");
		// For example, an id of 12 shows "第12页".
		tv_pagenum.setText("第"+id+"页");

		btn_back.setOnClickListener(clickListener);
		btn_sure.setOnClickListener(clickListener);
	}

	/**
	 * @Title: add_selpage 此功能接口可通过页码获取该页内的各个错题
	 * @return: void
	 */
	private void add_selpage(int bookNum, int pagenum) {
		// Shows the shared progress dialog; the success, empty, failure, parse-error and
		// network-error paths all dismiss it.
		MyProgressDialog.progressDialog(this);
		// The stored "http_url" prefix, such as the "?"-terminated values saved by
		// ChooseStageActivity, is followed by the query. For example, bookNum 3 and pagenum 12
		// give "…token=<token>&action=add_selpage&bid=3&id=12".
		String url = su.getString("http_url", "") + "token=" + su.getString("token", "") + "&action=add_selpage&bid="
				+ bookNum + "&id=" + pagenum;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only the exact string "true" counts as success; any other value
							// shows the server's "Info" text.
							String state = response.getString("State");
							if ("true".equals(state)) {
								Gson gson = new Gson();
								// QuestionInfo is not generic, so this TypeToken is the same as
								// passing QuestionInfo.class.
								Type listType = new TypeToken<QuestionInfo>() {
								}.getType();
								qInfo = gson.fromJson(response.toString(), listType);

								// A null or empty list falls through to the no-data view.
								if (qInfo.getInfo() != null && qInfo.getInfo().size() > 0) {
									choosequestion_list.setVisibility(View.VISIBLE);
									tv_nodata.setVisibility(View.GONE);
									// 在子线程中将题干转换为带图片的 Spanned，完成后通知 Handler
									new Thread(new Runnable() {
										public void run() {
											for (int i = 0; i < qInfo.getInfo().size(); i++) {
												// The question text from getQ() first goes through
												// strToUnderlineHtml, then strToHtml with the number
												// prefix; for example, getN() of 5 gives the prefix
												// "5.".
												String itemhtml = URLDrawable
														.strToHtml(
																URLDrawable.strToUnderlineHtml(qInfo.getInfo().get(i).getQ()),
																qInfo.getInfo().get(i).getN() + ".");
												Spanned aSpan = Html.fromHtml(itemhtml, URLDrawable.imgGetter, null);
												qspannedlist.add(aSpan);
											}
											// One message is sent after the loop, so the adapter
											// is never built from a partly filled list.
											mHandler.sendEmptyMessage(0);
										}
									}).start();
								} else {
									if (MyProgressDialog.mProgressDialog.isShowing()
											&& MyProgressDialog.mProgressDialog != null) {
										MyProgressDialog.mProgressDialog.dismiss();
									}
									choosequestion_list.setVisibility(View.GONE);
									tv_nodata.setVisibility(View.VISIBLE);
								}
							} else {
								// Covers any "State" other than "true". The list stays hidden and
								// the server's message is shown.
								MyProgressDialog.mProgressDialog.dismiss();
								Toast.makeText(getApplication(), response.getString("Info"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyProgressDialog.mProgressDialog.dismiss();
							Toast.makeText(getApplication(), "网络异常，获取失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(getApplication(), "网络异常，获取失败", Toast.LENGTH_SHORT).show();
					}
				});
		// Volley runs the request off the UI thread and calls back both listeners on the main
		// thread.
		mainact.mQueue.add(jsonObjectRequest);
	}

	/**
	 * One listener serves the back button and both dialog buttons, and it tells them apart by
	 * reference.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// dialog中的确定和继续 按钮实现功能
			if (v == btn_back) {
				ChooseQuestionActivity.this.finish();
			}

			// Confirm sets "refreshbook" to false, closes any open AddOrArrangeActivity and the
			// ChoosePageActivity, then opens a fresh AddOrArrangeActivity with flag, bid, action
			// and asInfo.
			if (v == btn_addsure) {
				su.saveBoolean("refreshbook", false);
				if (AddOrArrangeActivity.aoaAct != null) {
					AddOrArrangeActivity.aoaAct.finish();
				}
				ChoosePageActivity.cpAct.finish();
				Intent in = new Intent(ChooseQuestionActivity.this, AddOrArrangeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag", flag);
				bundle.putInt("bid", bid);
				bundle.putString("action", action);
				bundle.putSerializable("AddSelectInfo_data", asInfo);
				in.putExtras(bundle);
				startActivity(in);
				dialog.dismiss();
				ChooseQuestionActivity.this.finish();
			}
			// Continue sets "refreshbook" to false and replaces ChoosePageActivity with a new one
			// for the same book, so the user can choose another page.
			if (v == btn_continue) {
				su.saveBoolean("refreshbook", false);
				ChoosePageActivity.cpAct.finish();
				Intent inn = new Intent(ChooseQuestionActivity.this, ChoosePageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag", flag);
				bundle.putString("action", action);
				bundle.putSerializable("AddSelectInfo_data", asInfo);
				// Here the key "bid" is filled from bookid, not from bid.
				bundle.putInt("bid", bookid);
				inn.putExtras(bundle);
				startActivity(inn);
				// The dialog is dismissed before finish so it does not outlive its activity.
				dialog.dismiss();
				ChooseQuestionActivity.this.finish();
			}
		}
	};

	/**
	 * @Title: showChooseDialog
	 * @return: void 选择确定或继续的弹窗
	 */
	public void showChooseDialog() {
		// Each call inflates a new view, rebinds both buttons and replaces the dialog field.
		View view = View.inflate(this, R.layout.dialog_choose_sure_continue, null);
		btn_addsure = (TextView) view.findViewById(R.id.btn_dialog_choose_sure);
		btn_continue = (TextView) view.findViewById(R.id.btn_dialog_choose_continue);
		btn_addsure.setOnClickListener(clickListener);
		btn_continue.setOnClickListener(clickListener);
		// 设置 dialog 宽度是屏幕的 5分之四 高度是 宽度的 194/324
		dialog = new Dialog(this, R.style.choose_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The width is four fifths of the screen and the height keeps a 324:194 ratio with integer
		// division. For example, a width of 1080 gives 864, and 864*194/324 gives 517.
		lp.width = screenWidth * 4 / 5;
		lp.height = (screenWidth * 4 / 5) * 194 / 324;
		window.setAttributes(lp);
		dialog.show();
	}
}
