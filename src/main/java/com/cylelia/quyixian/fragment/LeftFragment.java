/*
 * Drives the app's side menu: a profile header (round avatar, nickname, motto) over four menu rows
 * that ask MainActivity to swap the main page. Header values load from ShareUtils preferences and
 * the avatar from the network, all sent through the shared static MainActivity.mQueue. Nickname
 * and motto are edited in place and sent to the server when the user touches the background. A new
 * avatar goes through camera or gallery, then crop, then rounding, saving to external storage and
 * upload, with request codes 11, 22 and 33 linking the steps. Four broadcast receivers refresh the
 * header when other screens change the stored values; they are registered in onCreateView and
 * unregistered in onDestroy.
 */
package com.cylelia.quyixian.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.activity.MainActivity;
import com.cylelia.quyixian.net.JsonObjectPostRequest;
import com.cylelia.quyixian.net.MyDownloadUtils;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.net.UploadFileRequest;
import com.cylelia.quyixian.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menu clicks take effect only when the host is MainActivity, and MainActivity.mQueue must already
 * hold a live Volley queue before onCreateView runs.
 */
public class LeftFragment extends Fragment {
	/**
	 * After any menu click exactly one row has the left_item_bg background, blue text and a
	 * checked icon; the other three are reset.
	 */
	private LinearLayout linear_book, linear_exam, linear_person, linear_about;
	private LinearLayout left_fragment_main;
	private ImageView linear_book_iv, linear_exam_iv, linear_person_iv,
			linear_about_iv;
	private TextView linear_book_tv, linear_exam_tv, linear_person_tv,
			linear_about_tv;
	MainActivity mainact;
	/**
	 * Request body that postPersonInfo sends; the touch listener fills it just before calling that
	 * method.
	 */
	private Map<String, String> mMap;
	private ImageView head_image;
	/**
	 * tv_camera and tv_photo belong to the avatar dialog and stay null until chooseDialog inflates
	 * it.
	 */
	private TextView tv_name, tv_motto, tv_camera, tv_photo;
	private EditText et_name, et_motto;
	/**
	 * Preference store behind the keys nickname, motto, photoUrl, token and grade.
	 */
	ShareUtils su;
	/**
	 * Each receiver refreshes one header part from su when another screen broadcasts the matching
	 * action.
	 */
	BroadcastReceiver mReceiver, mReceiver1, mReceiver2, mReceiver3;
	/**
	 * Read once in onCreateView; chooseDialog sizes its buttons from screenWidth.
	 */
	int screenWidth, screenHeigh; // 屏幕宽高
	/**
	 * Last dialog built by chooseDialog; the camera and gallery branches dismiss it once their
	 * picker has launched.
	 */
	Dialog dialog;

	/**
	 * One listener is shared by every clickable view here and matches the source by identity, so a
	 * click runs at most one branch; only the menu rows set Content.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == head_image) {
				chooseDialog();
			}

			// Editing starts by swapping the label for a prefilled EditText; the change is
			// committed later by the background touch listener, not here.
			if (v == tv_name) {
				tv_name.setVisibility(View.GONE);
				et_name.setVisibility(View.VISIBLE);
				et_name.setText(tv_name.getText().toString());
			}
			if (v == tv_motto) {
				tv_motto.setVisibility(View.GONE);
				et_motto.setVisibility(View.VISIBLE);
				et_motto.setText(tv_motto.getText().toString());
			}
			// The camera writes its full-size shot to quyixian/temp.jpg; onActivityResult code 11
			// builds the same path, so the two must agree.
			if (v == tv_camera) {
				Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				in.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory()
								+ "/quyixian/", "temp.jpg")));
				// Request codes: 11 camera, 22 gallery, 33 crop, all handled in onActivityResult.
				startActivityForResult(in, 11);
				dialog.dismiss();
			}
			// ACTION_PICK on the MediaStore image collection returns a content Uri in the result
			// Intent, which goes straight to the crop step.
			if (v == tv_photo) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 22);
				dialog.dismiss();
			}

			// Content stays null for header and dialog clicks, so switchFragment is reached only
			// from menu rows.
			Fragment Content = null;
			// Each menu branch repaints all four rows: the chosen one gets 0xff1a9bfc text, the
			// others 0xffb8b8b8. Adding a row means editing every branch.
			if (v == linear_book) {
				linear_book.setBackgroundResource(R.drawable.left_item_bg);
				linear_exam.setBackgroundResource(0);
				linear_person.setBackgroundResource(0);
				linear_about.setBackgroundResource(0);
				linear_book_tv.setTextColor(0xff1a9bfc);
				linear_exam_tv.setTextColor(0xffb8b8b8);
				linear_person_tv.setTextColor(0xffb8b8b8);
				linear_about_tv.setTextColor(0xffb8b8b8);

				linear_book_iv.setImageResource(R.drawable.book_icon_checked);
				linear_exam_iv.setImageResource(R.drawable.exam_icon);
				linear_person_iv.setImageResource(R.drawable.person_icon);
				linear_about_iv.setImageResource(R.drawable.about_icon);
				Content = new MyBookFragment();

			}
			if (v == linear_exam) {
				linear_book.setBackgroundResource(0);
				linear_exam.setBackgroundResource(R.drawable.left_item_bg);
				linear_person.setBackgroundResource(0);
				linear_about.setBackgroundResource(0);
				linear_book_tv.setTextColor(0xffb8b8b8);
				linear_exam_tv.setTextColor(0xff1a9bfc);
				linear_person_tv.setTextColor(0xffb8b8b8);
				linear_about_tv.setTextColor(0xffb8b8b8);

				linear_book_iv.setImageResource(R.drawable.book_icon);
				linear_exam_iv.setImageResource(R.drawable.exam_icon_checked);
				linear_person_iv.setImageResource(R.drawable.person_icon);
				linear_about_iv.setImageResource(R.drawable.about_icon);
				Content = new ExamFragment();
			}
			if (v == linear_person) {
				linear_book.setBackgroundResource(0);
				linear_exam.setBackgroundResource(0);
				linear_person.setBackgroundResource(R.drawable.left_item_bg);
				linear_about.setBackgroundResource(0);
				linear_book_tv.setTextColor(0xffb8b8b8);
				linear_exam_tv.setTextColor(0xffb8b8b8);
				linear_person_tv.setTextColor(0xff1a9bfc);
				linear_about_tv.setTextColor(0xffb8b8b8);

				linear_book_iv.setImageResource(R.drawable.book_icon);
				linear_exam_iv.setImageResource(R.drawable.exam_icon);
				linear_person_iv.setImageResource(R.drawable.person_icon_checked);
				linear_about_iv.setImageResource(R.drawable.about_icon);
				Content = new PersonalFragment();
			}
			if (v == linear_about) {
				linear_book.setBackgroundResource(0);
				linear_exam.setBackgroundResource(0);
				linear_person.setBackgroundResource(0);
				linear_about.setBackgroundResource(R.drawable.left_item_bg);
				linear_book_tv.setTextColor(0xffb8b8b8);
				linear_exam_tv.setTextColor(0xffb8b8b8);
				linear_person_tv.setTextColor(0xffb8b8b8);
				linear_about_tv.setTextColor(0xff1a9bfc);

				linear_book_iv.setImageResource(R.drawable.book_icon);
				linear_exam_iv.setImageResource(R.drawable.exam_icon);
				linear_person_iv.setImageResource(R.drawable.person_icon);
				linear_about_iv.setImageResource(R.drawable.about_icon_checked);
				Content = new AboutFragment();
			}

			if (Content != null) {
				switchFragment(Content);
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.left_fragment_main, container, false);
		mainact = new MainActivity();
		su = new ShareUtils(getActivity());
		// 获取屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		// Width and height come from the default display; only screenWidth is used later.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;

		head_image = (ImageView) v.findViewById(R.id.left_fragment_head_pic_iv);
		tv_name = (TextView) v.findViewById(R.id.left_fragment_name_tv);
		et_name = (EditText) v.findViewById(R.id.left_fragment_name_et);
		tv_motto = (TextView) v.findViewById(R.id.left_fragment_motto_tv);
		et_motto = (EditText) v.findViewById(R.id.left_fragment_motto_et);
		left_fragment_main = (LinearLayout) v
				.findViewById(R.id.left_fragment_main);

		// Shows the stored nickname, or empty text if none has been saved.
		tv_name.setText(su.getString("nickname", ""));
		// Both an empty value and the literal text "null" show as a blank motto; any other stored
		// value is shown as is.
		if ("".equals(su.getString("motto", "")) || su.getString("motto", "") == null
				|| "null".equals(su.getString("motto", ""))) {
			tv_motto.setText("");
		} else {
			tv_motto.setText(su.getString("motto", ""));

		}

		// 从网络获取头像
		ImageRequest imgRequest = new ImageRequest(su.getString("photoUrl", ""),
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						// The bitmap, decoded to at most 80x80 by the request's size limits, is
						// rounded for display and also written to head_image.png, the file the
						// update_head receiver reads.
						head_image.setImageBitmap(toRoundBitmap(response));
						saveMyBitmap(toRoundBitmap(response));
					}
				}, 80, 80, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// Volley delivers the response on the main thread, so the listener can touch views
		// directly.
		MainActivity.mQueue.add(imgRequest);

		linear_book = (LinearLayout) v.findViewById(R.id.linear_book);
		linear_exam = (LinearLayout) v.findViewById(R.id.linear_exam);
		linear_person = (LinearLayout) v.findViewById(R.id.linear_person);
		linear_about = (LinearLayout) v.findViewById(R.id.linear_about);

		linear_book_tv = (TextView) v.findViewById(R.id.linear_book_tv);
		linear_exam_tv = (TextView) v.findViewById(R.id.linear_exam_tv);
		linear_person_tv = (TextView) v.findViewById(R.id.linear_person_tv);
		linear_about_tv = (TextView) v.findViewById(R.id.linear_about_tv);

		linear_book_iv = (ImageView) v.findViewById(R.id.linear_book_iv);
		linear_exam_iv = (ImageView) v.findViewById(R.id.linear_exam_iv);
		linear_person_iv = (ImageView) v.findViewById(R.id.linear_person_iv);
		linear_about_iv = (ImageView) v.findViewById(R.id.linear_about_iv);

		// Grade 2 gives the senior label and 1 the junior label; any other value keeps the layout
		// text. mReceiver3 repeats this check, so keep the two in step.
		if (su.getInt("grade", 0) == 2) {
			linear_book_tv.setText("高中错题本");
		} else if (su.getInt("grade", 0) == 1) {
			linear_book_tv.setText("初中错题本");
		}

		// The EditTexts start hidden; the isShown checks in the touch listener use this to tell
		// whether an edit is open.
		et_name.setVisibility(View.GONE);
		et_motto.setVisibility(View.GONE);

		linear_book.setOnClickListener(clickListener);
		linear_exam.setOnClickListener(clickListener);
		linear_person.setOnClickListener(clickListener);
		linear_about.setOnClickListener(clickListener);
		head_image.setOnClickListener(clickListener);
		tv_name.setOnClickListener(clickListener);
		tv_motto.setOnClickListener(clickListener);

		// A touch on the background ends editing: focus leaves the EditTexts, then each open field
		// is closed and, if not empty, sent. Returning false leaves the touch unconsumed.
		left_fragment_main.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Making the container focusable and requesting focus pulls focus off whichever
				// EditText held it.
				left_fragment_main.setFocusable(true);
				left_fragment_main.setFocusableInTouchMode(true);
				left_fragment_main.requestFocus();

				if (et_name.isShown()) {
					et_name.setVisibility(View.GONE);
					tv_name.setVisibility(View.VISIBLE);
					// Empty input just brings back the label with its old text; no request is
					// sent.
					if (!"".equals(et_name.getText().toString())) {
						final String url_name = "https://app.sample-host.example/other.aspx?token="
								+ su.getString("token", "")
								+ "&action=changenickname";

						mMap = new HashMap<String, String>();
						mMap.put("nickname", et_name.getText().toString());
						// s = 1 makes postPersonInfo store the nickname on success.
						postPersonInfo(url_name, mMap, 1);
					}
				}

				// The motto is posted inline rather than through postPersonInfo; its success
				// handler matches that method's s == 2 branch.
				if (et_motto.isShown()) {
					tv_motto.setVisibility(View.VISIBLE);
					et_motto.setVisibility(View.GONE);
					if (!"".equals(et_motto.getText().toString())) {
						// Shown before queuing; both listeners dismiss it.
						MyProgressDialog.progressDialog(getActivity());
						String url_motto = "https://app.sample-host.example/other.aspx?token="
								+ su.getString("token", "")
								+ "&action=changemotto";

						// This local map shadows the field, so the nickname body is left
						// untouched.
						Map<String, String> mMap = new HashMap<String, String>();
						mMap.put("motto", et_motto.getText().toString());
						JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
								url_motto, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										if (MyProgressDialog.mProgressDialog
												.isShowing()
												&& MyProgressDialog.mProgressDialog != null) {
											MyProgressDialog.mProgressDialog
													.dismiss();
										}

										// The reply is JSON whose "State" is the string "true" on
										// success; otherwise "Info" holds the message to show. A
										// missing key throws JSONException and shows the generic
										// network toast.
										try {
											String state = response
													.getString("State");
											if ("true".equals(state)) {
												// The text is read from et_motto when the reply
												// arrives. This matches what was sent as long as the
												// hidden field is not changed in the meantime.
												su.saveString("motto", et_motto
														.getText().toString());
												tv_motto.setText(et_motto
														.getText().toString());
											} else {
												Toast.makeText(
														getActivity(),
														response.getString("Info"),
														Toast.LENGTH_LONG)
														.show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
											Toast.makeText(getActivity(),
													"网络异常，获取失败",
													Toast.LENGTH_SHORT).show();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										if (MyProgressDialog.mProgressDialog
												.isShowing()
												&& MyProgressDialog.mProgressDialog != null) {
											MyProgressDialog.mProgressDialog
													.dismiss();
										}
										Toast.makeText(getActivity(),
												"网络异常，获取失败",
												Toast.LENGTH_SHORT).show();
									}
								}, mMap);
						MainActivity.mQueue.add(jsonObjectPostRequest);
					}
				}
				return false;
			}
		});

		// 注册广播更新个性签名
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reads from su, so the sender must save the motto before broadcasting
				// update_motto.
				tv_motto.setText(su.getString("motto", ""));
			}
		};

		// Receivers are registered on the activity context with plain action strings and stay
		// active until onDestroy unregisters them.
		IntentFilter intentFilter = new IntentFilter("update_motto");
		getActivity().registerReceiver(mReceiver, intentFilter);

		// 注册广播更新昵称
		mReceiver1 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				tv_name.setText(su.getString("nickname", ""));
			}
		};

		IntentFilter intentFilter1 = new IntentFilter("update_nickname");
		getActivity().registerReceiver(mReceiver1, intentFilter1);

		// 注册广播更新头像图片
		mReceiver2 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads from the file saveMyBitmap writes; getLoacalBitmap returns null when
				// that file is missing, which clears the image.
				head_image.setImageBitmap(getLoacalBitmap(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/quyixian/head/head_image.png"));
			}
		};

		IntentFilter intentFilter2 = new IntentFilter("update_head");
		getActivity().registerReceiver(mReceiver2, intentFilter2);

		// 注册广播更新错题本菜单
		mReceiver3 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Same grade-to-label rule as in onCreateView.
				if (su.getInt("grade", 0) == 2) {
					linear_book_tv.setText("高中错题本");
				} else if (su.getInt("grade", 0) == 1) {
					linear_book_tv.setText("初中错题本");
				}
			}
		};

		IntentFilter intentFilter3 = new IntentFilter("update_bookmenu");
		getActivity().registerReceiver(mReceiver3, intentFilter3);

		return v;
	}

	@Override
	public void onDestroy() {
		// Unregisters on the same activity context used for registration; a receiver left out
		// would keep firing after the fragment is gone.
		getActivity().unregisterReceiver(mReceiver);
		getActivity().unregisterReceiver(mReceiver1);
		getActivity().unregisterReceiver(mReceiver2);
		getActivity().unregisterReceiver(mReceiver3);
		super.onDestroy();
	}

	/**
	 * 将位图裁成居中的正方形并绘制为圆形
	 * 
	 * @param bitmap
	 *            需要转化成圆形的位图
	 * @return 处理后的圆形位图
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		// Example: an 80x120 input takes the w <= h branch, so radius = 40, target is 80x80, top =
		// (120-80)/2 = 20, src = (0,20,80,100) and dst = (0,0,80,80).
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		int radius = 0;

		Bitmap target;

		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;

		// The shorter side sets the square; the longer side is trimmed evenly at both ends, and
		// integer division rounds odd differences down.
		if (w <= h) {
			radius = w / 2;
			target = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
			left = 0;
			top = (h - w) / 2;
			right = w;
			bottom = h - top;
			h = w;
			dst_left = 0;
			dst_top = 0;
			dst_right = w;
			dst_bottom = w;
		} else {
			radius = h / 2;
			target = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
			left = (w - h) / 2;
			top = 0;
			right = w - left;
			bottom = h;
			w = h;
			dst_left = 0;
			dst_top = 0;
			dst_right = h;
			dst_bottom = h;
		}

		// 以圆形计算图片
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
				(int) dst_bottom);
		RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);

		// Clears to transparent and draws an opaque round rect whose corner radius is half the
		// side, i.e. a circle. SRC_IN then keeps bitmap pixels only inside it; the grey colour
		// matters only for its alpha.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		return target;
	}

	/**
	 * Replaces quyixian/head/head_image.png with a PNG of the given bitmap. Without an SD card it
	 * only shows a toast. mReceiver2 and the avatar upload read this same path.
	 */
	public void saveMyBitmap(Bitmap mBitmap) {
		if (!MyDownloadUtils.hasSDCard()) {
			Toast.makeText(getActivity(), "sd卡不可用", Toast.LENGTH_SHORT)
					.show();
		} else {

			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/quyixian/head/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 先删除之前的文件
			File[] files = dir.listFiles();
			// 检查是否存在文件
			if (!(files == null || (files != null && files.length == 0))) {
				// Only head_image.png is deleted; other files in the folder stay.
				for (File f : files) {
					String fileName = f.getName();
					if ("head_image.png".equals(fileName)) {
						// 删除文件
						f.delete();
						break;
					}
				}
			}
			
			File f = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/quyixian/head/head_image.png");
			try {
				// A failure here only shows a toast; the FileOutputStream below tries again and
				// returns on failure.
				f.createNewFile();
			} catch (IOException e) {
				Toast.makeText(getActivity(), "异常，请重新尝试！", Toast.LENGTH_LONG)
						.show();
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "异常，请重新尝试！", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// PNG is lossless, so Android ignores the quality value of 100.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			// Flush and close sit in separate try blocks so a failed flush still lets close run;
			// both errors are only logged.
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 修改个人信息
	 */
	private void postPersonInfo(String url, Map<String, String> map, final int s) {
		// Sends the field mMap to url. When State is "true", s chooses which EditText is copied
		// into preferences and its label: 1 nickname, 2 motto. The progress dialog shown here is
		// dismissed by either listener.
		MyProgressDialog.progressDialog(getActivity());
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}

						try {
							String state = response.getString("State");
							if ("true".equals(state)) {
								if (s == 1) {
									su.saveString("nickname", et_name.getText()
											.toString());
									tv_name.setText(et_name.getText()
											.toString());
								}
								if (s == 2) {
									su.saveString("motto", et_motto.getText()
											.toString());
									tv_motto.setText(et_motto.getText()
											.toString());
								}
							} else {
								Toast.makeText(getActivity(),
										response.getString("Info"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "网络异常，获取失败",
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
						Toast.makeText(getActivity(), "网络异常，获取失败",
								Toast.LENGTH_SHORT).show();
					}
				}, mMap);
		MainActivity.mQueue.add(jsonObjectPostRequest);
	}

	/*
	 * 更换头像
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel at any step (camera, gallery or crop) stops the avatar chain.
		if (resultCode == Activity.RESULT_CANCELED) // 取消
			return;
		// The camera already wrote temp.jpg through EXTRA_OUTPUT, so its result Intent may be
		// null; cropping starts from the file Uri before the null check below, and only while
		// storage is mounted.
		if (requestCode == 11) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return;
			}
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/quyixian/" + "temp.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		}
		// After code 11 a null Intent returns here; otherwise no branch below matches 11 and
		// control goes on to super.
		if (data == null)
			return;
		else if (requestCode == 22) {
			startPhotoZoom(data.getData());
		}

		else if (requestCode == 33) {
			// Because startPhotoZoom asked for return-data, the cropped bitmap (100x100 requested)
			// comes back inline under the "data" extra.
			Bundle extras = data.getExtras();
			if (extras != null) {
				final Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.PNG, 30, stream);

				// The rounded copy is saved before the upload is built, so the file sent is the
				// round PNG just written.
				saveMyBitmap(toRoundBitmap(photo));

				File file = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/quyixian/head/head_image.png");

				// 上传
				String url = "https://app.sample-host.example/other.aspx?token="
						+ su.getString("token", "") + "&action=changephoto";
				// UploadFileRequest takes the error listener, the success listener, the file and
				// then null. Each callback returns early if the fragment is detached when the
				// reply arrives.
				MainActivity.mQueue.add(new UploadFileRequest(url,
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (getActivity() == null) return;
								Toast.makeText(getActivity(), "error",
										Toast.LENGTH_SHORT).show();
							}
						}, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// Any reply containing "true" counts as success, and only then is
								// the header image replaced; the local file was already
								// overwritten either way.
								if (getActivity() == null) return;
								// 返回内容含 true 表示修改成功
								if (response.indexOf("true") != -1) {
									// 上传成功，显示新头像
									head_image
											.setImageBitmap(toRoundBitmap(photo));
									Toast.makeText(getActivity(), "上传成功！",
											Toast.LENGTH_SHORT).show();

								} else {
									Toast.makeText(getActivity(),
											"上传失败，请重新上传！",
											Toast.LENGTH_SHORT).show();
								}
							}
						}, file, null));
			}

		}

		// Reached only when no early return was taken.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the image to the implicit crop action with a 1:1 aspect and a 100x100 output returned
	 * in the result Intent; the result comes back under code 33.
	 */
	private void startPhotoZoom(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 33);
	}

	/**
	 * Queries the Uri with the full projection and returns the string in column index 1 of the
	 * first row as the path, closing the cursor before returning.
	 */
	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
		Cursor cursor = getActivity().getContentResolver().query(mUri, null,
				null, null, null);
		cursor.moveToFirst();
		String imgPath = cursor.getString(1); // 图片文件路径
		cursor.close();
		return imgPath;

	}

	/**
	 * Decodes the file at the given path, returning null when it can't be opened or decoded; it is
	 * static, so receivers can call it without an instance.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	/**
	 * 头像选择的dialog
	 */
	private void chooseDialog() {
		// Builds a new bottom-anchored dialog on every call; its two text views use the shared
		// clickListener, which launches the picker and dismisses the dialog.
		View view = View.inflate(getActivity(),
				R.layout.dialog_choose_photo, null);

		tv_camera = (TextView) view.findViewById(R.id.tv_dialog_camera);
		tv_photo = (TextView) view.findViewById(R.id.tv_dialog_photo);

		tv_camera.setOnClickListener(clickListener);
		tv_photo.setOnClickListener(clickListener);

		dialog = new Dialog(getActivity(), R.style.choose_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		Display d = getActivity().getWindowManager().getDefaultDisplay();

		LinearLayout.LayoutParams btn_tv_camera = (LinearLayout.LayoutParams) tv_camera
				.getLayoutParams();
		// Buttons span the screen width less 40 px and keep a 456:67 shape; for example, width
		// 1080 gives 1040 by 1040*67/456 = 152 px.
		btn_tv_camera.width = screenWidth - 40;
		btn_tv_camera.height = (screenWidth - 40) * 67 / 456;
		LinearLayout.LayoutParams btn_tv_photo = (LinearLayout.LayoutParams) tv_photo
				.getLayoutParams();
		btn_tv_photo.width = screenWidth - 40;
		btn_tv_photo.height = (screenWidth - 40) * 67 / 456;

		// The window width also uses the display width less 40, matching the buttons.
		lp.width = d.getWidth() - 40;
		window.setAttributes(lp);
		dialog.show();

	}

	/**
	 * Does nothing when the fragment is detached or the host is not MainActivity; otherwise each
	 * click hands a new fragment instance to switchContent.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchContent(fragment);
		}
	}

	/*
	 * 图片缓存
	 */
	public class BitmapCache implements ImageLoader.ImageCache {

		/**
		 * The LRU cache evicts the least recently used entries once the summed sizeOf values pass
		 * maxSize.
		 */
		private LruCache<String, Bitmap> mCache;

		public BitmapCache() {
			// The budget is in bytes: 10*1024*1024 = 10,485,760. An 80x80 ARGB_8888 bitmap counts
			// 320*80 = 25,600 bytes, so about 409 fit.
			int maxSize = 10 * 1024 * 1024;
			mCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {
			// Keyed by the URL that ImageLoader passes; null on a miss, so the loader fetches it.
			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}
	}

}
