/*
 * Lets the user walk down a server-side category tree with up to five chained spinners (book,
 * year, subject, module, version) and then opens ChoosePageActivity with the id of the chosen
 * leaf. onCreate sizes the views, requests the top level through getBook and attaches a selection
 * listener to each spinner. Choosing a real entry either fetches that entry's children into the
 * next spinner and shows its row, or, when the level has no children, stores the entry's id in
 * classifyId. Each fetch builds a GET URL from the stored base URL and token, shows the shared
 * progress dialog, parses the reply into a ClassifyInfo with Gson and rebuilds the target spinner
 * through toArray. toArray puts a placeholder at index 0, which is why every listener subtracts
 * one from the position and clears classifyId at position 0.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.info.ClassifyInfo;
import com.cylelia.quyixian.info.ClassifyItemInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.view.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseActivity extends Activity {
	RequestQueue mQueue;
	ShareUtils su;
	/**
	 * Id of the deepest chosen entry, kept as text; the empty string means no usable choice yet,
	 * and the confirm button refuses to continue while it is empty.
	 */
	private String classifyId = "";
	/**
	 * Each field holds the last parsed reply for one level; its listener indexes this list with
	 * position - 1, so it must be the same object the spinner's current adapter was built from.
	 */
	ClassifyInfo classifyInfo_book;
	ClassifyInfo classifyInfo_subject;
	ClassifyInfo classifyInfo_version;
	ClassifyInfo classifyInfo_module;
	ClassifyInfo classifyInfo_year;
	/**
	 * Adapters by level: mAdapter1 book, mAdapter2 year, mAdapter3 subject, mAdapter4 version,
	 * mAdapter5 module; each is replaced on every successful fetch for that level.
	 */
	ArrayAdapter mAdapter1;
	ArrayAdapter mAdapter2;
	ArrayAdapter mAdapter3;
	ArrayAdapter mAdapter4;
	ArrayAdapter mAdapter5;

	private Button btn_back;
	private Button btn_sure;
	private TextView tv_title;
	private RelativeLayout linear_book;
	private RelativeLayout linear_subject;
	private RelativeLayout linear_version;
	private RelativeLayout linear_year;
	private RelativeLayout linear_module;
	private Spinner text_book;
	private Spinner text_subject;
	private Spinner text_version;
	private Spinner text_year;
	private Spinner text_module;
	/**
	 * Screen size in pixels, read once in onCreate and used only to size the spinners and the
	 * confirm button.
	 */
	int screenWidth;
	int screenHeigh;
	LoginActivity act;
	/**
	 * Set from the chosen book's name; the subject listener reads it to decide whether the next
	 * level is module or version, so the book choice must come first.
	 */
	boolean moduleIsTrue = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.database_main);
		ActivityManagerUtil.addActivity(this);
		act = new LoginActivity();
		su = new ShareUtils(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		// One request queue per activity instance; the fetch methods add to it and onDestroy stops
		// it.
		mQueue = Volley.newRequestQueue(this);
		btn_back = (Button) findViewById(R.id.btn_database_back);
		btn_sure = (Button) findViewById(R.id.btn_database_sure);
		tv_title = (TextView) findViewById(R.id.tv_database_title);
		text_book = (Spinner) findViewById(R.id.book_spinner);
		text_year = (Spinner) findViewById(R.id.year_spinner);
		text_subject = (Spinner) findViewById(R.id.subject_spinner);
		text_version = (Spinner) findViewById(R.id.version_spinner);
		text_module = (Spinner) findViewById(R.id.version_module);
		linear_book = (RelativeLayout) findViewById(R.id.linear_book);
		linear_year = (RelativeLayout) findViewById(R.id.linear_year);
		linear_subject = (RelativeLayout) findViewById(R.id.linear_subject);
		linear_version = (RelativeLayout) findViewById(R.id.linear_version);
		linear_module = (RelativeLayout) findViewById(R.id.linear_module);

		RelativeLayout.LayoutParams rl_book_spinner = (RelativeLayout.LayoutParams) text_book
				.getLayoutParams();
		// Each spinner gets two thirds of the screen width minus 10 pixels; multiplying before
		// dividing keeps the integer result, e.g. 1080 * 2 / 3 - 10 = 710, whereas 2 / 3 alone
		// would be 0.
		rl_book_spinner.width = screenWidth * 2 / 3 - 10;
		RelativeLayout.LayoutParams rl_year_spinner = (RelativeLayout.LayoutParams) text_year
				.getLayoutParams();
		rl_year_spinner.width = screenWidth * 2 / 3 - 10;
		RelativeLayout.LayoutParams rl_subject_spinner = (RelativeLayout.LayoutParams) text_subject
				.getLayoutParams();
		rl_subject_spinner.width = screenWidth * 2 / 3 - 10;
		RelativeLayout.LayoutParams rl_version_spinner = (RelativeLayout.LayoutParams) text_version
				.getLayoutParams();
		rl_version_spinner.width = screenWidth * 2 / 3 - 10;
		RelativeLayout.LayoutParams rl_module_spinner = (RelativeLayout.LayoutParams) text_module
				.getLayoutParams();
		rl_module_spinner.width = screenWidth * 2 / 3 - 10;

		LinearLayout.LayoutParams rl_btn_sure = (LinearLayout.LayoutParams) btn_sure
				.getLayoutParams();
		// The confirm button is the screen width minus 80 and keeps a 144:23 shape; on a
		// 1080-pixel screen that is 1000 wide and 1000 * 23 / 144 = 159.7, cast down to 159 high.
		rl_btn_sure.width = screenWidth - 80;
		rl_btn_sure.height = (int) ((screenWidth - 80) * 23.00 / 144);

		tv_title.setText("资料库");
		btn_back.setOnClickListener(l);
		btn_sure.setOnClickListener(l);

		// The request is asynchronous, so the listeners below are attached before the book list
		// arrives and text_book has no adapter until the reply is parsed.
		getBook(); // 获取书的列表

		// Book level: position 0 is the placeholder added by toArray, so it hides every deeper row
		// and clears the selection.
		text_book.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					linear_year.setVisibility(View.GONE);
					linear_subject.setVisibility(View.GONE);
					linear_version.setVisibility(View.GONE);
					linear_module.setVisibility(View.GONE);
					classifyId = "";
				} else {
					// Only these two book names switch the path to include the module level; the
					// flag is set even when the book has no children, but is only read by the
					// subject listener.
					if (classifyInfo_book.getInfo().getList().get(position - 1)
							.getName().equals("53高中同步")
							|| classifyInfo_book.getInfo().getList()
									.get(position - 1).getName().equals("初中同步")) {
						moduleIsTrue = true;
					} else {
						moduleIsTrue = false;
					}
					// isIsChild is read once for the whole reply rather than per item, so either
					// every entry of this level leads to a child fetch or every entry is a leaf.
					if (classifyInfo_book.getInfo().isIsChild()) {
						// Fetching the years replaces the year spinner's adapter, and the rows
						// below it are hidden so stale deeper choices are not shown.
						getYear(classifyInfo_book.getInfo().getList()
								.get(position - 1).getID());
						linear_year.setVisibility(View.VISIBLE);
						linear_subject.setVisibility(View.GONE);
						linear_version.setVisibility(View.GONE);
						linear_module.setVisibility(View.GONE);
					} else {
						// Appending "" turns the int ID into text; the confirm handler parses it
						// back with Integer.parseInt.
						classifyId = classifyInfo_book.getInfo().getList()
								.get(position - 1).getID()
								+ "";
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Year level, same scheme one step down: placeholder hides subject, version and module
		// rows; a real entry fetches subjects or becomes the leaf.
		text_year.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					linear_subject.setVisibility(View.GONE);
					linear_version.setVisibility(View.GONE);
					linear_module.setVisibility(View.GONE);
					classifyId = "";
				} else {
					if (classifyInfo_year.getInfo().isIsChild()) {
						getSubject(classifyInfo_year.getInfo().getList()
								.get(position - 1).getID());
						linear_subject.setVisibility(View.VISIBLE);
						linear_version.setVisibility(View.GONE);
						linear_module.setVisibility(View.GONE);

					} else {
						classifyId = classifyInfo_year.getInfo().getList()
								.get(position - 1).getID()
								+ "";
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Subject level: the next level depends on moduleIsTrue set by the book listener, so
		// subject ids go to getModule for the two named books and to getVersion for all others.
		text_subject.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					linear_version.setVisibility(View.GONE);
					linear_module.setVisibility(View.GONE);
					classifyId = "";
				} else {
					if (classifyInfo_subject.getInfo().isIsChild()) {
						if(moduleIsTrue){
							getModule(classifyInfo_subject.getInfo().getList()
									.get(position - 1).getID());
							linear_module.setVisibility(View.VISIBLE);
							linear_version.setVisibility(View.GONE);
						}else{
							getVersion(classifyInfo_subject.getInfo().getList()
									.get(position - 1).getID());
							linear_module.setVisibility(View.GONE);
							linear_version.setVisibility(View.VISIBLE);
						}

					} else {
						classifyId = classifyInfo_subject.getInfo().getList()
								.get(position - 1).getID()
								+ "";
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Module level sits between subject and version; only the version row is below it, so only
		// that row is hidden on the placeholder.
		text_module.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					linear_version.setVisibility(View.GONE);
					classifyId = "";
				} else {
					if (classifyInfo_module.getInfo().isIsChild()) {
						getVersion(classifyInfo_module.getInfo().getList()
								.get(position - 1).getID());
						linear_version.setVisibility(View.VISIBLE);
					} else {
						classifyId = classifyInfo_module.getInfo().getList()
								.get(position - 1).getID()
								+ "";
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Version is the last level, so a real entry always becomes the leaf id without checking
		// isIsChild.
		text_version.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					classifyId = "";
				} else {
					classifyId = classifyInfo_version.getInfo().getList()
							.get(position - 1).getID()
							+ "";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	protected void onResume() {
		// Resets two stored preference values whenever this screen becomes visible again,
		// including on return from ChoosePageActivity.
		su.saveString("flag_choosefromdb", "");
		su.saveInt("flag_choosefromdb_id", 0);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the queue created in onCreate so its dispatcher threads do not outlive the
		// activity.
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * 获取版本列表
	 * 
	 */
	private void getVersion(int Pid) {
		// Fetches the children of Pid into the version spinner; shows the shared progress dialog
		// before the request so the callbacks below can dismiss it.
		MyProgressDialog.progressDialog(this);
		// The stored base string is followed directly by "token=", so it must already end with the
		// query separator; action=add_getchild with pid asks for the children of that id.
		String url = su.getString("http_url", "") + "token="
				+ su.getString("token", "") + "&action=add_getchild&pid="
				+ Pid;
		mQueue.add(new JsonObjectRequest(Method.GET, url, null,
				new Listener<JSONObject>() {
					// 请求成功的回调方法

					@Override
					public void onResponse(JSONObject response) {
						// The dialog is dismissed first in both the success and error callbacks so
						// it never stays up after any reply.
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							String state = response.getString("State");
							// State is compared as the text "true"; any other value shows the
							// server's Info text instead of changing the spinner.
							if ("true".equals(state)) {
								Gson gson = new Gson();
								Type listType = new TypeToken<ClassifyInfo>() {
								}.getType();
								classifyInfo_version = gson.fromJson(
										response.toString(), listType);
								// The new adapter starts with the placeholder, so the version
								// choice falls back to position 0 after each fetch.
								mAdapter4 = new ArrayAdapter<String>(
										DataBaseActivity.this,
										android.R.layout.simple_spinner_item,
										toArray(classifyInfo_version));
								mAdapter4
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								text_version.setAdapter(mAdapter4);

							} else {
								Toast.makeText(getApplication(),
										response.getString("Info"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A missing State or Info key lands here and is reported with the same
							// network message as a failed request.
							e.printStackTrace();
							Toast.makeText(getApplication(), "网络异常，请检查网络！",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new ErrorListener() {
					// 请求失败

					@Override
					public void onErrorResponse(VolleyError error) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(getApplication(), "网络异常，请检查网络！",
								Toast.LENGTH_SHORT).show();
					}
				}));
		// Volley's start stops and restarts the queue's dispatchers; the queue was already started
		// when it was created.
		mQueue.start();
	}

	/**
	 * 获取模块
	 * 
	 */
	private void getModule(int Pid) {
		// Same request and reply handling as getVersion, but the result fills classifyInfo_module,
		// mAdapter5 and the module spinner.
		MyProgressDialog.progressDialog(this);
		String url = su.getString("http_url", "") + "token="
				+ su.getString("token", "") + "&action=add_getchild&pid="
				+ Pid;
		mQueue.add(new JsonObjectRequest(Method.GET, url, null,
				new Listener<JSONObject>() {
					// 请求成功的回调方法

					@Override
					public void onResponse(JSONObject response) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							String state = response.getString("State");
							if ("true".equals(state)) {
								Gson gson = new Gson();
								Type listType = new TypeToken<ClassifyInfo>() {
								}.getType();
								classifyInfo_module = gson.fromJson(
										response.toString(), listType);
								mAdapter5 = new ArrayAdapter<String>(
										DataBaseActivity.this,
										android.R.layout.simple_spinner_item,
										toArray(classifyInfo_module));
								mAdapter5
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								text_module.setAdapter(mAdapter5);

							} else {
								Toast.makeText(getApplication(),
										response.getString("Info"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplication(), "网络异常，请检查网络！",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new ErrorListener() {
					// 请求失败

					@Override
					public void onErrorResponse(VolleyError error) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(getApplication(), "网络异常，请检查网络！",
								Toast.LENGTH_SHORT).show();
					}
				}));
		mQueue.start();
	}

	/**
	 * 获取科目
	 * 
	 */
	private void getSubject(int Pid) {
		// Same request and reply handling as getVersion, but the result fills
		// classifyInfo_subject, mAdapter3 and the subject spinner.
		MyProgressDialog.progressDialog(this);
		String url = su.getString("http_url", "") + "token="
				+ su.getString("token", "") + "&action=add_getchild&pid="
				+ Pid;
		mQueue.add(new JsonObjectRequest(Method.GET, url, null,
				new Listener<JSONObject>() {
					// 请求成功的回调方法

					@Override
					public void onResponse(JSONObject response) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							String state = response.getString("State");
							if ("true".equals(state)) {
								Gson gson = new Gson();
								Type listType = new TypeToken<ClassifyInfo>() {
								}.getType();
								classifyInfo_subject = gson.fromJson(
										response.toString(), listType);
								mAdapter3 = new ArrayAdapter<String>(
										DataBaseActivity.this,
										android.R.layout.simple_spinner_item,
										toArray(classifyInfo_subject));
								mAdapter3
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								text_subject.setAdapter(mAdapter3);

							} else {
								Toast.makeText(getApplication(),
										response.getString("Info"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplication(), "网络异常，请检查网络！",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new ErrorListener() {
					// 请求失败

					@Override
					public void onErrorResponse(VolleyError error) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(getApplication(), "网络异常，请检查网络！",
								Toast.LENGTH_SHORT).show();
					}
				}));
		mQueue.start();
	}

	/**
	 * 获取年份
	 * 
	 */
	private void getYear(int Pid) {
		// Same request and reply handling as getVersion, but the result fills classifyInfo_year,
		// mAdapter2 and the year spinner.
		MyProgressDialog.progressDialog(this);
		String url = su.getString("http_url", "") + "token="
				+ su.getString("token", "") + "&action=add_getchild&pid="
				+ Pid;
		mQueue.add(new JsonObjectRequest(Method.GET, url, null,
				new Listener<JSONObject>() {
					// 请求成功的回调方法

					@Override
					public void onResponse(JSONObject response) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							String state = response.getString("State");
							if ("true".equals(state)) {
								Gson gson = new Gson();
								Type listType = new TypeToken<ClassifyInfo>() {
								}.getType();
								classifyInfo_year = gson.fromJson(
										response.toString(), listType);
								mAdapter2 = new ArrayAdapter<String>(
										DataBaseActivity.this,
										android.R.layout.simple_spinner_item,
										toArray(classifyInfo_year));
								mAdapter2
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								text_year.setAdapter(mAdapter2);

							} else {
								Toast.makeText(getApplication(),
										response.getString("Info"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplication(), "网络异常，请检查网络！",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new ErrorListener() {
					// 请求失败

					@Override
					public void onErrorResponse(VolleyError error) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(getApplication(), "网络异常，请检查网络！",
								Toast.LENGTH_SHORT).show();
					}
				}));
		mQueue.start();
	}

	/**
	 * 获取书本
	 * 
	 */
	private void getBook() {
		// Loads the top level of the tree; unlike the other fetches it sends action=add with no
		// pid, and the result fills classifyInfo_book and the book spinner.
		MyProgressDialog.progressDialog(this);
		String url = su.getString("http_url", "") + "token="
				+ su.getString("token", "") + "&action=add";
		mQueue.add(new JsonObjectRequest(Method.GET, url, null,
				new Listener<JSONObject>() {
					// 请求成功的回调方法

					@Override
					public void onResponse(JSONObject response) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							String state = response.getString("State");
							if ("true".equals(state)) {
								Gson gson = new Gson();
								Type listType = new TypeToken<ClassifyInfo>() {
								}.getType();
								classifyInfo_book = gson.fromJson(
										response.toString(), listType);
								mAdapter1 = new ArrayAdapter<String>(
										DataBaseActivity.this,
										android.R.layout.simple_spinner_item,
										toArray(classifyInfo_book));
								mAdapter1
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								text_book.setAdapter(mAdapter1);

							} else {
								Toast.makeText(getApplication(),
										response.getString("Info"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplication(), "网络异常，请检查网络！",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new ErrorListener() {
					// 请求失败

					@Override
					public void onErrorResponse(VolleyError error) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(getApplication(), "网络异常，请检查网络！",
								Toast.LENGTH_SHORT).show();
					}
				}));
		mQueue.start();
	}

	/**
	 * Builds spinner labels: the placeholder first, then every item name in list order, so spinner
	 * position p maps to list index p - 1; e.g. items [A, B] give ["请选择...", "A", "B"], and
	 * choosing B (position 2) reads item 1. An empty list yields only the placeholder.
	 */
	private String[] toArray(ClassifyInfo classifyInfo) {
		List<String> list = new ArrayList<String>();
		if (list.size() > 0) {
			list.clear();
		}
		list.add("请选择...");
		for (int i = 0; i < classifyInfo.getInfo().getList().size(); i++) {
			String name = classifyInfo.getInfo().getList().get(i).getName();
			list.add(name);
		}
		String[] arr = list.toArray(new String[list.size()]);
		return arr;

	}

	/**
	 * One listener serves both buttons, told apart by comparing the clicked view with the stored
	 * button references.
	 */
	private OnClickListener l = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btn_back) {
				finish();
			}
			if (v == btn_sure) {
				// classifyId is only ever set from an int ID turned into text, so parseInt
				// receives a whole number here; it is passed as "bid" together with flag "false".
				if (!"".equals(classifyId)) {
					Intent in = new Intent(DataBaseActivity.this,
							ChoosePageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("bid", Integer.parseInt(classifyId));
					bundle.putString("flag", "false");
					in.putExtras(bundle);
					startActivity(in);
				} else {
					Toast.makeText(getApplication(), "您有选项没有选择！",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	};
}
