/*
 * Android screen that loads the exam points of one subject, lets the user pick one, and downloads
 * a question file for it. The subject comes from the launching intent, and getExamData fills
 * examInfo and the list. A list click records the chosen index in p. The two download buttons set
 * flag and open a bottom dialog, whose buttons set partOrNot. Then either downloadExercises (GET)
 * or getStrengeUrl (POST) asks the server for a file URL, and downloadFile fetches that URL on a
 * background thread into Contents.filePath.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.adapter.ExamListAdapter;
import com.cylelia.quyixian.contents.Contents;
import com.cylelia.quyixian.info.ExamInfo;
import com.cylelia.quyixian.info.ResultInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.JsonObjectPostRequest;
import com.cylelia.quyixian.net.MyDownloadUtils;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.view.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamDetailActivity extends Activity {
	private Button btn_exam_back;
	private TextView tv_exam_title;
	private Button btn_exam_down_error;
	private Button btn_exam_down_strengthen;
	private ListView exam_list;
	private TextView tv_show_null;
	/**
	 * Form parameters for the POST in getStrengeUrl; replaced with a new map on every call.
	 */
	private Map<String, String> mMap;
	ShareUtils su;
	MainActivity act;
	int subject;
	int flag;
	/**
	 * Index of the selected exam point in examInfo; -1 means nothing has been picked yet, and both
	 * download buttons refuse to proceed while it is negative.
	 */
	int p = -1;
	// <editor-fold desc="选择下载页面对应控件">
	private Button btn_part;
	private Button btn_no_part;
	/**
	 * Recreated each time chooseDownLoadTypeDialog runs; the dialog buttons dismiss it after
	 * starting their request.
	 */
	Dialog dialog;
	int screenWidth;
	int screenHeigh;

	/**
	 * One listener is shared by the back button, both download buttons and the two dialog buttons,
	 * so each branch compares v by identity. Flag 1 means error-prone questions and flag 2 means
	 * strengthening questions. The dialog buttons read flag and p, so they only act after a
	 * download button has set flag.
	 */
	private View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btn_exam_back) {
				finish();
			}
			if (v == btn_exam_down_error) {
				if (p < 0) {
					Toast.makeText(getApplication(), "请先选择考点！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// tv_show_null is visible exactly when the fetched list was empty, so it
					// doubles as an empty-list check here.
					if (tv_show_null.isShown()) {
						Toast.makeText(getApplication(), "考点为空！",
								Toast.LENGTH_SHORT).show();
					} else {
						flag = 1;
						chooseDownLoadTypeDialog();
					}
				}
			}
			if (v == btn_exam_down_strengthen) {
				if (p < 0) {
					Toast.makeText(getApplication(), "请先选择考点！", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (tv_show_null.isShown()) {
						Toast.makeText(getApplication(), "考点为空！",
								Toast.LENGTH_SHORT).show();
					} else {
						flag = 2;
						chooseDownLoadTypeDialog();
					}
				}
			}
			if (v == btn_part) {
				// btn_part sends d_type 0 and btn_no_part sends d_type 1; the value is stored in
				// partOrNot before the request is built.
				partOrNot = 0;
				if (flag == 1) {
					downloadExercises(p, subject, partOrNot);
				} else if (flag == 2) {
					// The strengthening request identifies the exam point by its server ID rather
					// than by list position.
					getStrengeUrl(partOrNot, examInfo.getInfo().get(p).getID());
				}
				dialog.dismiss();
			}
			if (v == btn_no_part) {
				partOrNot = 1;
				if (flag == 1) {
					downloadExercises(p, subject, partOrNot);
				} else if (flag == 2) {
					getStrengeUrl(partOrNot, examInfo.getInfo().get(p).getID());
				}
				dialog.dismiss();
			}
		}
	};
	/**
	 * Both stay null until getExamData gets a successful response; the adapter is only created
	 * when that response has at least one item.
	 */
	ExamListAdapter examlistAdapter;
	ExamInfo examInfo;

	// </editor-fold>

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Creates the aquyixian1 directory on external storage if it is absent, even before
		// super.onCreate runs.
		File file = new File(Environment.getExternalStorageDirectory(),
				"aquyixian1");
		if (!file.exists()) {
			file.mkdir();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_detail_main);
		ActivityManagerUtil.addActivity(this);
		su = new ShareUtils(this);
		act = new MainActivity();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is captured once here and later used to size the dialog buttons.
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;

		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			// Without extras subject keeps its default of 0, and that value is still sent to the
			// server.
			subject = data.getInt("subject");
		}
		btn_exam_back = (Button) findViewById(R.id.btn_exam_back);
		tv_exam_title = (TextView) findViewById(R.id.tv_exam_title);
		btn_exam_down_error = (Button) findViewById(R.id.btn_exam_down_error);
		btn_exam_down_strengthen = (Button) findViewById(R.id.btn_exam_down_strengthen);
		exam_list = (ListView) findViewById(R.id.exam_list);
		tv_show_null = (TextView) findViewById(R.id.tv_show_null);
		// The request is asynchronous, so the list, examInfo and the adapter appear only when the
		// response arrives, after the listeners below are set.
		getExamData(subject);
		tv_exam_title.setText("易错知识点");
		btn_exam_back.setOnClickListener(l);
		btn_exam_down_error.setOnClickListener(l);
		btn_exam_down_strengthen.setOnClickListener(l);
		exam_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Exactly one item is marked selected and every other item is cleared.
				// notifyDataSetChanged makes the adapter redraw with the new highlight.
				p = position;
				for (int i = 0; i < examInfo.getInfo().size(); i++) {
					if (i == position) {
						examInfo.getInfo().get(i).setSelect(true);
					} else {
						examInfo.getInfo().get(i).setSelect(false);
					}
				}
				examlistAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 弹出选择下载类型对话框
	 */
	private void chooseDownLoadTypeDialog() {
		View view = View.inflate(this, R.layout.dialog_choose_downloadtype,
				null);
		btn_part = (Button) view.findViewById(R.id.btn_dialog_download_part);
		btn_no_part = (Button) view
				.findViewById(R.id.btn_dialog_download_no_part);
		btn_part.setOnClickListener(l);
		btn_no_part.setOnClickListener(l);
		// A new dialog and new button references are built on every call, so btn_part and
		// btn_no_part always point at the buttons of the dialog currently shown.
		dialog = new Dialog(this, R.style.choose_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window win = dialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.BOTTOM);
		Display d = getWindowManager().getDefaultDisplay();
		LayoutParams btn_part_lp = btn_part.getLayoutParams();
		((LinearLayout.LayoutParams) btn_part_lp).width = screenWidth - 40;
		((LinearLayout.LayoutParams) btn_part_lp).height = (screenWidth - 40)
				* 67 / 456;
		LayoutParams btn_nopart_lp = btn_no_part.getLayoutParams();
		((LinearLayout.LayoutParams) btn_nopart_lp).width = screenWidth - 40;
		((LinearLayout.LayoutParams) btn_nopart_lp).height = (screenWidth - 40)
				* 67 / 456;
		// The dialog window is made 40 pixels narrower than the display and anchored to the bottom
		// edge.
		lp.width = d.getWidth() - 40;
		win.setAttributes(lp);
		dialog.show();
	}

	/**
	 * 获取考点列表方法
	 * 
	 * @param position
	 */
	private void getExamData(final int position) {

		MyProgressDialog.progressDialog(this);
		// The base URL and token come from shared preferences; with no stored values they fall
		// back to empty strings.
		String url = su.getString("http_url", "") + "token="
				+ su.getString("token", "") + "&action=tot_tree&subject="
				+ position;

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Every response and error handler in this class first closes the shared
						// progress dialog opened at the start of the request.
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							String status = response.getString("State");
							// The server reports success as the string "true" in State. Any other
							// value, or a missing or non-string State (JSONException), gets a
							// toast instead of a list.
							if ("true".equals(status)) {
								Gson gson = new Gson();
								Type listType = new TypeToken<ExamInfo>() {
								}.getType();
								// Gson maps the whole response object onto ExamInfo, not just its
								// Info field.
								examInfo = gson.fromJson(response.toString(),
										listType);
								if (examInfo.getInfo().size() == 0) {
									tv_show_null.setVisibility(View.VISIBLE);
									exam_list.setVisibility(View.GONE);
								} else {
									tv_show_null.setVisibility(View.GONE);
									exam_list.setVisibility(View.VISIBLE);
									examlistAdapter = new ExamListAdapter(
											ExamDetailActivity.this, examInfo);
									exam_list.setAdapter(examlistAdapter);
								}
							} else {
								Toast.makeText(getApplication(), "暂无数据",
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
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(getApplication(), "网络异常，获取失败",
								Toast.LENGTH_SHORT).show();
						// Only for subject 11 does a network error also switch to the empty-list
						// view.
						if (position == 11) {
							tv_show_null.setVisibility(View.VISIBLE);
							exam_list.setVisibility(View.GONE);
						}
					}
				});
		MainActivity.mQueue.add(jsonObjectRequest);
	}

	/**
	 * 下载易错试题。
	 * 
	 * @param position
	 */
	private void downloadExercises(int position, int subject, int partOrNot) {
		MyProgressDialog.progressDialog(this);
		// This GET carries the subject, the selected point's ID as syntax, the chosen d_type and a
		// fixed d_memo of 1. On success the server's Info field is taken as the file URL.
		String url = su.getString("http_url", "") + "token="
				+ su.getString("token", "") + "&action=tot_down&subject="
				+ subject + "&syntax=" + examInfo.getInfo().get(position).getID()
				+ "&d_type=" + partOrNot + "&d_memo=" + 1;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							if ("true".equals(response.getString("State"))) {
								Gson gson = new Gson();
								Type listType = new TypeToken<ResultInfo>() {
								}.getType();
								ResultInfo resultInfo = gson.fromJson(
										response.toString(), listType);
								downloadFile(resultInfo.getInfo());
							} else {
								// On a non-true State the server's own Info text is shown to the
								// user.
								Toast.makeText(ExamDetailActivity.this,
										response.getString("Info"),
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
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(getApplication(), "网络异常，获取失败",
								Toast.LENGTH_SHORT).show();
					}
				});
		MainActivity.mQueue.add(jsonObjectRequest);
	}

	private void downloadFile(final String str_url) {
		// The file name is everything after the last '/', so a/b/x.doc becomes x.doc. A URL with
		// no '/' gives lastIndexOf -1, and the whole string becomes the name.
		final String fileName = str_url.substring(str_url.lastIndexOf("/") + 1,
				str_url.length());
		Runnable mRunnable = new Runnable() {

			@Override
			public void run() {
				File f = new File(Contents.filePath, fileName);
				MyDownloadUtils.download(ExamDetailActivity.this, str_url,
						f.getAbsolutePath());
			}
		};
		// The download thread starts only when external storage is mounted. The toast appears as
		// soon as the thread starts, without waiting for MyDownloadUtils to finish.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			new Thread(mRunnable).start();
			Toast.makeText(this, "下载成功,请到个人中心下载列表查看下载路径", Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(this, "SD卡不存在！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies fromFile to toFile in 1024-byte chunks. It returns without doing anything if the
	 * source is missing, is not a regular file or cannot be read. Missing parent directories of
	 * the target are created. I/O exceptions are printed and swallowed, so callers get no failure
	 * signal.
	 */
	public static void copyfile(File fromFile, File toFile, Boolean rewrite) {

		if (!fromFile.exists()) {
			return;
		}

		if (!fromFile.isFile()) {
			return;
		}
		if (!fromFile.canRead()) {
			return;
		}
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		// The existing target is deleted only when rewrite is true.
		if (toFile.exists() && rewrite) {
			toFile.delete();
		}

		try (java.io.FileInputStream fosfrom = new java.io.FileInputStream(
					fromFile);
				java.io.FileOutputStream fosto = new FileOutputStream(toFile)) {

			byte bt[] = new byte[1024];
			int c;
			// read returns -1 at end of stream, which ends the loop.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set by the dialog buttons and sent to the server as d_type.
	 */
	int partOrNot;

	private void getStrengeUrl(int partOrNot_f, int syntax) {
		MyProgressDialog.progressDialog(this);
		// Unlike downloadExercises, this request sends no subject. The exam point ID goes in the
		// POST form map as syntax instead of the query string.
		String url = su.getString("http_url", "") + "token="
				+ su.getString("token", "") + "&action=tot_downqh" + "&d_type="
				+ partOrNot_f + "&d_memo=" + 1;
		mMap = new HashMap<String, String>();
		mMap.put("syntax", syntax + "");

		final JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url,// 请求的URL地址
				new Response.Listener<JSONObject>() {// 请求成功，返回的结果集
					@Override
					public void onResponse(JSONObject response) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						// 解析返回的结果
						try {
							String state = response.getString("State");
							if ("true".equals(state)) {
								Gson gson = new Gson();
								Type listType = new TypeToken<ResultInfo>() {
								}.getType();
								ResultInfo resultInfo = gson.fromJson(
										response.toString(), listType);
								// Success handling matches downloadExercises: the returned Info
								// string is passed to downloadFile as the URL.
								downloadFile(resultInfo.getInfo());
							} else {
								Toast.makeText(ExamDetailActivity.this,
										response.getString("Info"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplication(), "网络异常，获取失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(getApplication(), "网络异常，获取失败",
								Toast.LENGTH_SHORT).show();
					}
				}, mMap);
		MainActivity.mQueue.add(jsonObjectPostRequest);
	}

	/**
	 * The lifecycle overrides below only delegate to the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Turns download result codes into toasts on the main thread: -1 shows an error, 0 shows
	 * success and 1 shows that the file already exists. Any other code is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(ExamDetailActivity.this, "下载文件出错 ！",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(ExamDetailActivity.this, "下载文件成功！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(ExamDetailActivity.this, "文件已经存在！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
