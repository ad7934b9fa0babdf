/*
 * Runs the sign-in screen. It sizes its widgets from the screen width, fills in the saved user
 * name and password, and first asks the server for the current app version, offering a download
 * dialog when that differs from the installed versionName. Users sign in with name and password,
 * or through the Tencent QQ SDK, whose token is swapped for a QQ profile that is then posted to
 * the server's QQ login action. Every successful path stores the returned token and profile fields
 * through ShareUtils and posts message 0 to handler, which picks the base URL by grade and opens
 * MainActivity. All network calls share one Volley queue, created in onCreate and stopped in
 * onDestroy.
 */
package com.cylelia.quyixian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.info.LoginInfo;
import com.cylelia.quyixian.info.QqRequestInfo;
import com.cylelia.quyixian.info.QqUserInfo;
import com.cylelia.quyixian.info.ResultInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.JsonObjectPostRequest;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.view.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener {

	/**
	 * The one Volley queue for every request here. It is created in onCreate, so nothing may be
	 * queued before onCreate runs.
	 */
	private RequestQueue mQueue;

	/**
	 * QQ登录的应用id
	 */
	private static final String appid = "YOUR_QQ_APP_ID";
	/**
	 * Built in onCreate from appid. onClick reads its session state to choose between login and
	 * logout, and onActivityResult passes results to it.
	 */
	private Tencent mTencent;

	private ImageView im_login_byqq;

	/**
	 * 重置密码按钮
	 */
	private TextView tv_login_resetpwd;

	/**
	 * QQ回调重写监听
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			try {
				String ret = ((JSONObject) response).getString("ret");
				if ("0".equals(ret)) {
					Gson gson = new Gson();
					Type listType = new TypeToken<QqRequestInfo>() {
					}.getType();
					// qInfo is captured by the nested listener below, which later needs its openid
					// for qqLogin.
					QqRequestInfo qInfo = gson.fromJson(response.toString(), listType);
					String url = "https://openmobile.qq.com/user/get_simple_userinfo?access_token="
							+ qInfo.getAccess_token() + "&oauth_consumer_key=YOUR_QQ_APP_ID&openid=" + qInfo.getOpenid();
					mQueue.add(new JsonObjectRequest(Method.GET, url, null, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// A profile reply whose "ret" is not "0" is dropped without any
								// message.
								if ("0".equals(response.getString("ret"))) {
									Gson gson = new Gson();
									Type listType = new TypeToken<QqUserInfo>() {
									}.getType();
									QqUserInfo qqUserInfo = gson.fromJson(response.toString(), listType);
									// 调用qq的登录接口
									String qqlogin_url = "https://app.studyhub.example/CheckLogin.aspx?action=login_qq";
									qqLogin(qqlogin_url, qqUserInfo.getNickname(), qqUserInfo.getFigureurl_qq_1(),
											qInfo.getOpenid());
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
						}
					}));
					// The queue from Volley.newRequestQueue is already running, so this call only
					// restarts its dispatchers.
					mQueue.start();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}

	}

	/**
	 * Replaced by each successful login parse, so the initial empty instance is read only before
	 * any reply.
	 */
	LoginInfo loginInfo = new LoginInfo();
	/**
	 * Replaced by the parse of a failed password login reply. Its Info text is what the user sees.
	 */
	ResultInfo resultInfo = new ResultInfo();
	public static QQAuth mQQAuth;
	private Dialog dialog;
	private ImageView login_head_im;
	private EditText login_name;
	private EditText login_password;
	/**
	 * Form body for the password login. It is rebuilt on every valid click, so no earlier fields
	 * carry over.
	 */
	private Map<String, String> mMap;

	/**
	 * Holds the most recently created instance. It is set in onCreate and never cleared here.
	 */
	public static Activity LoginAct;
	/**
	 * Preference store. Keys used here are un, pw, token, grade, motto, photoUrl, nickname,
	 * qq_flag, tokenqq, photourl and http_url.
	 */
	ShareUtils su;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ActivityManagerUtil.addActivity(this);

		LoginAct = this;

		mQueue = Volley.newRequestQueue(getApplicationContext());

		// 使用SharedPreferences对象信息
		su = new ShareUtils(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Width in pixels. It must be set before the size calculations below and before either
		// dialog is built, since all of them derive from it.
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;

		TextView registButton = (TextView) findViewById(R.id.login_to_registe);
		LinearLayout loginButton = (LinearLayout) findViewById(R.id.login_to_main);
		LinearLayout.LayoutParams ll_lb_lp = (LinearLayout.LayoutParams) loginButton.getLayoutParams();
		// Keeps the button at a 61:413 height-to-width ratio against the width less 40 px. For
		// example, a width of 1080 gives 1040 * 61 / 413 = 153 after integer division.
		ll_lb_lp.height = (screenWidth - 40) * 61 / 413;
		registButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		login_head_im = (ImageView) findViewById(R.id.login_head_im);
		login_name = (EditText) findViewById(R.id.login_one_et);
		login_password = (EditText) findViewById(R.id.login_two_et);
		tv_login_resetpwd = (TextView) findViewById(R.id.tv_login_resetpwd);
		tv_login_resetpwd.setOnClickListener(this);
		tv_login_resetpwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		im_login_byqq = (ImageView) findViewById(R.id.im_login_byqq);
		im_login_byqq.setOnClickListener(this);

		// 使登录按钮变成相应的比例
		android.widget.LinearLayout.LayoutParams qq_lp = (android.widget.LinearLayout.LayoutParams) im_login_byqq
				.getLayoutParams();
		// Square QQ icon, one seventh of the width: 1080 gives 154.
		qq_lp.width = screenWidth / 7;
		qq_lp.height = screenWidth / 7;

		RelativeLayout rl_head_iv = (RelativeLayout) findViewById(R.id.rl_head_iv);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head_iv.getLayoutParams();
		// Square avatar frame, three tenths of the width: 1080 gives 324.
		lp.width = screenWidth * 3 / 10;
		lp.height = screenWidth * 3 / 10;

		mTencent = Tencent.createInstance(appid, this);
		android.widget.RelativeLayout.LayoutParams rl_lp_head_im = (android.widget.RelativeLayout.LayoutParams) login_head_im
				.getLayoutParams();
		rl_lp_head_im.width = screenWidth * 3 / 10;
		rl_lp_head_im.height = screenWidth * 3 / 10;
		// The image gets the same size as its frame plus a 6 px margin on each side.
		rl_lp_head_im.setMargins(6, 6, 6, 6);

		LinearLayout ll_un = (LinearLayout) findViewById(R.id.ll_un);
		android.widget.LinearLayout.LayoutParams ll_un_lp = (android.widget.LinearLayout.LayoutParams) ll_un
				.getLayoutParams();
		// Input rows use an 82:550 ratio: 1040 * 82 / 550 = 155 for a 1080-wide screen.
		ll_un_lp.height = (screenWidth - 40) * 82 / 550;

		LinearLayout ll_pw = (LinearLayout) findViewById(R.id.ll_pw);
		android.widget.LinearLayout.LayoutParams ll_pw_lp = (android.widget.LinearLayout.LayoutParams) ll_pw
				.getLayoutParams();
		ll_pw_lp.height = (screenWidth - 40) * 82 / 550;

		// Reads the avatar from a fixed external-storage path. When the file is missing or
		// unreadable the result is null and the layout's default image stays.
		Bitmap bit = getLoacalBitmap("/mnt/sdcard/quyixian/head/head_image.png");
		if (bit != null) {
			login_head_im.setImageBitmap(bit);
		}

		// Restores the credentials saved by the last submitted password login. On a first run both
		// fields are empty strings.
		login_name.setText(su.getString("un", ""));
		login_password.setText(su.getString("pw", ""));

		// 检查服务器上的版本号与当前版本是否一致
		getNewVerson();

	}

	/**
	 * GETs the published version. "State" equal to "true" with "Info" matching the installed
	 * versionName counts as up to date. In that case a stored non-empty token signs the user
	 * straight in through message 0, without contacting the login action. A different version
	 * opens checkUpdate, and any other State shows Info as a toast.
	 */
	private void getNewVerson() {
		String url = "https://app.studyhub.example/CheckLogin.aspx?action=getapp";
		mQueue.add(new JsonObjectRequest(Method.GET, url, null, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String state = response.getString("State");
					if ("true".equals(state)) {
						// 判断从服务器获取到的版本号与现在的版本号是否一样
						if (getVersion().equals(response.getString("Info"))) {
							if (su.getString("token", "").length() > 0) {
								handler.sendEmptyMessage(0);
							}
						} else {
							checkUpdate();
						}
					} else {
						Toast.makeText(getApplication(), response.getString("Info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
			}
		}));
		mQueue.start();
	}

	/**
	 * Returns this package's versionName, or null when the package lookup throws.
	 */
	private String getVersion() {
		String version = null;
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			version = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Kept as a field because the button listeners are created before the dialog is assigned.
	 * Clicks can only arrive after show, by which time it is set.
	 */
	private Dialog check_dialog;

	/**
	 * 检查更新的dialog
	 */
	private void checkUpdate() {
		// The "no" button dismisses and then continues the same token auto-login as the up-to-date
		// case. The download button opens the APK URL with ACTION_VIEW. The dialog is 4/5 of the
		// width with a 194:324 height ratio: 1080 gives 864 by 864 * 194 / 324 = 517.
		View view = View.inflate(this, R.layout.check_update_dialog, null);
		TextView no = (TextView) view.findViewById(R.id.tv_dialog_no_update);
		TextView yes = (TextView) view.findViewById(R.id.tv_dialog_go_download);
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				check_dialog.dismiss();
				if (su.getString("token", "").length() > 0) {
					handler.sendEmptyMessage(0);
				}
			}
		});

		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				check_dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("https://www.studyhub.example/app/app.apk");
				intent.setData(content_url);
				startActivity(intent);
			}
		});

		check_dialog = new Dialog(this, R.style.choose_dialog);
		check_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		check_dialog.setContentView(view);
		Window window = check_dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (screenWidth * 4) / 5;
		lp.height = (screenWidth * 4 / 5) * 194 / 324;
		window.setAttributes(lp);
		check_dialog.show();
	}

	/**
	 * 加载本地图片
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// Returns null when opening or reading the file throws an IOException, including a missing
		// file. decodeStream itself yields null for data it cannot decode.
		Bitmap bitmap;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 绑定错误提示框
	 */
	private void showBindingDialog() {
		// Shown when the QQ login reply has Info "0". The first button just closes the dialog so
		// the user can sign in with a password, which then carries the saved QQ openid. The second
		// button opens RegisteActivity. Sizing matches the update dialog.
		View view = View.inflate(this, R.layout.dialog_binding, null);
		TextView tv_gologin = (TextView) view.findViewById(R.id.tv_dialog_gologin);
		TextView tv_gorigist = (TextView) view.findViewById(R.id.tv_dialog_gorigist);
		tv_gologin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tv_gorigist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(LoginActivity.this, RegisteActivity.class);
				startActivity(intent);
			}
		});

		dialog = new Dialog(this, R.style.choose_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (screenWidth * 4) / 5;
		lp.height = (screenWidth * 4 / 5) * 194 / 324;
		window.setAttributes(lp);
		dialog.show();
	}

	/**
	 * 当QQ未绑定以及已绑定登录的接口
	 */
	private void qqLogin(String qqlogin_url, String nickname, String figureurl_qq_1, String openid) {
		// Shows the progress dialog and posts openid as tokenid, plus nickname and photo. On
		// success the progress dialog is left open for handler to dismiss. Every failure branch
		// dismisses it itself.
		MyProgressDialog.progressDialog(this);
		Map<String, String> qqMap = new HashMap<>();
		qqMap.put("tokenid", openid);
		qqMap.put("nickname", nickname);
		qqMap.put("photo", figureurl_qq_1);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(qqlogin_url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							String state = response.getString("State");
							// Saved before State is checked, so qq_flag always holds the latest QQ
							// reply's Info. A value of "0" later makes the password login attach
							// the QQ openid.
							su.saveString("qq_flag", response.getString("Info"));
							if ("true".equals(state)) {
								Gson gson = new Gson();
								Type listType = new TypeToken<LoginInfo>() {
								}.getType();
								loginInfo = gson.fromJson(response.toString(), listType);
								su.saveString("token", loginInfo.getInfo().getToken());
								su.saveInt("grade", loginInfo.getInfo().getStage());
								su.saveString("motto", loginInfo.getInfo().getMotto());
								su.saveString("photoUrl", loginInfo.getInfo().getPhoto());
								su.saveString("nickname", loginInfo.getInfo().getNickname());
								// Message 0 is the shared success step used by both login paths
								// and by auto-login.
								handler.sendEmptyMessage(0);
							} else {
								if (MyProgressDialog.mProgressDialog.isShowing()
										&& MyProgressDialog.mProgressDialog != null) {
									MyProgressDialog.mProgressDialog.dismiss();
								}

								if ("0".equals(response.getString("Info"))) {
									showBindingDialog();
									// 将openid和头像地址保存起来
									su.saveString("tokenqq", openid);
									su.saveString("photourl", figureurl_qq_1);
								} else {
									Toast.makeText(LoginActivity.this, response.getString("Info"), Toast.LENGTH_LONG)
											.show();

								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
							if (MyProgressDialog.mProgressDialog.isShowing()
									&& MyProgressDialog.mProgressDialog != null) {
								MyProgressDialog.mProgressDialog.dismiss();
							}
							Toast.makeText(getApplication(), "网络异常，获取失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(getApplication(), "网络异常，获取失败", Toast.LENGTH_SHORT).show();
					}
				}, qqMap);
		mQueue.add(jsonObjectPostRequest);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers, so requests still queued are not sent once the activity
		// is gone.
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without this hand-off the SDK cannot deliver the login result, and BaseUiListener never
		// runs.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.im_login_byqq) {
			// With no valid session a tap starts login with scope "all". With a valid session the
			// same tap only logs out, so a second tap is needed to log in again.
			if (!mTencent.isSessionValid()) {
				IUiListener listener = new BaseUiListener();
				mTencent.login(this, "all", listener);
			} else {
				mTencent.logout(this);
			}
		}
		if (v.getId() == R.id.login_to_main) {
			String name = login_name.getText().toString();
			String pw = login_password.getText().toString();
			// Only exactly empty fields are rejected. Whitespace-only input is sent as typed.
			if ("".equals(name) || "".equals(pw)) {
				Toast.makeText(getApplication(), "用户名或密码不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				// Saved before the request, so the fields are refilled next time even if this
				// login fails.
				su.saveString("un", name);
				su.saveString("pw", pw);
				MyProgressDialog.progressDialog(this); // 调用登录的接口
				String url_login = "https://app.studyhub.example/CheckLogin.aspx?action=login"; // 自己的登录方式
				mMap = new HashMap<String, String>();
				mMap.put("un", name);
				mMap.put("pwd", pw);

				// After a QQ login whose Info was "0", the stored openid rides along as token with
				// the password login.
				if ("0".equals(su.getString("qq_flag", ""))) {
					mMap.put("token", su.getString("tokenqq", ""));
				}

				JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url_login,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// The progress dialog is closed first on every reply, success or
								// not.
								if (MyProgressDialog.mProgressDialog.isShowing()
										&& MyProgressDialog.mProgressDialog != null) {
									MyProgressDialog.mProgressDialog.dismiss();
								}
								try {
									String state = response.getString("State");
									Gson gson = new Gson();
									// Success stores the same preference fields as the QQ path and
									// posts message 0. Failure parses ResultInfo and shows its
									// Info text.
									if ("true".equals(state)) {
										// 解析成返回登录成功的信息
										Type listType = new TypeToken<LoginInfo>() {
										}.getType();
										loginInfo = gson.fromJson(response.toString(), listType);
										su.saveString("token", loginInfo.getInfo().getToken());
										su.saveInt("grade", loginInfo.getInfo().getStage());
										su.saveString("motto", loginInfo.getInfo().getMotto());
										su.saveString("photoUrl", loginInfo.getInfo().getPhoto());
										su.saveString("nickname", loginInfo.getInfo().getNickname());
										handler.sendEmptyMessage(0);
									} else {
										// 登录失败时提示返回的信息
										Type listType = new TypeToken<ResultInfo>() {
										}.getType();
										resultInfo = gson.fromJson(response.toString(), listType);
										Toast.makeText(LoginActivity.this, resultInfo.getInfo(), Toast.LENGTH_LONG)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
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
						}, mMap);
				mQueue.add(jsonObjectPostRequest);
			}
		} else if (v.getId() == R.id.login_to_registe) {
			Intent intent = new Intent(LoginActivity.this, RegisteActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.tv_login_resetpwd) {
			Intent intent = new Intent(LoginActivity.this, ResetPwdActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Pixel width set in onCreate. Every proportional size on this screen is computed from it.
	 */
	int screenWidth;
	int screenHeigh;

	/**
	 * 接口回调的请求
	 */
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {

		}
	};

	/**
	 * Created on the main thread, so messages run on the UI thread. Message 0 is the sign-in
	 * completion step, and 1 shows a network toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Covers the QQ path, which leaves the progress dialog showing, and the auto-login
				// path, where none was opened.
				if (MyProgressDialog.mProgressDialog != null && MyProgressDialog.mProgressDialog.isShowing()) {
					MyProgressDialog.mProgressDialog.dismiss();
				}

				// A grade of 2 selects the SEC base URL. Any other value, including the default 0
				// when nothing is stored, selects JEC.
				if (su.getInt("grade", 0) == 2) {
					su.saveString("http_url", "https://app.studyhub.example/SEC/index.aspx?");
				} else {
					su.saveString("http_url", "https://app.studyhub.example/JEC/index.aspx?");
				}

				// Other tracked activities are finished before MainActivity starts.
				ActivityManagerUtil.finishOtherZctivity(LoginActivity.this);
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				break;
			case 1:
				Toast.makeText(getApplication(), "网络异常，请检查网络！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

}
