/*
 * Drives the personal-centre screen: it shows the stored nickname, motto, study stage and a round
 * avatar, and routes taps to the screens that edit them or to download, news, feedback and logout.
 * Profile values come from ShareUtils keys such as nickname, motto, grade, token and photoUrl. Two
 * broadcast receivers are registered in initTitle and released in onDestroy; they refresh the name
 * and motto when other screens announce a change. Changing the avatar is a chain of activity
 * results: camera (11) or gallery (22) leads to a square crop (33), whose bitmap is rounded, saved
 * to a fixed file on external storage and uploaded. Network calls share MainActivity.mQueue, and
 * the stage and profile posts keep MyProgressDialog up until their listener runs.
 */
package com.cylelia.quyixian.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.activity.ChooseStageActivity;
import com.cylelia.quyixian.activity.DownLoadListActivity;
import com.cylelia.quyixian.activity.FeedBackActivity;
import com.cylelia.quyixian.activity.LastestNewActivity;
import com.cylelia.quyixian.activity.LoginActivity;
import com.cylelia.quyixian.activity.MainActivity;
import com.cylelia.quyixian.activity.ModifyMottoActivity;
import com.cylelia.quyixian.activity.ModifyNickActivity;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.JsonObjectPostRequest;
import com.cylelia.quyixian.net.MyDownloadUtils;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.net.UploadFileRequest;
import com.cylelia.quyixian.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for every tappable view in initTitle, so onClick tells the
 * views apart purely by view id.
 */
public class PersonalFragment extends Fragment implements OnClickListener{
	
	TextView tv_person_stage;

	
	ImageView head_pic;
	TextView tv_name;
	TextView tv_motto;
	EditText et_name;
	EditText et_motto;
	ImageView iv_delete;
	Dialog head_dialog;
	/**
	 * Display size in pixels, filled at the start of initTitle before any button or dialog size
	 * below is derived from screenWidth.
	 */
	int screenWidth;
	int screenHeigh;
	MainActivity activity;
	/**
	 * Form fields for the next JSON post; toChangeStage replaces the map on every call.
	 */
	private Map<String, String> mMap;
	private RelativeLayout personal_spinner;
	private LinearLayout lin_personal;
	/**
	 * Reads and writes the stored profile values by key; it is created before initTitle runs
	 * because every text filled there comes from it.
	 */
	ShareUtils su;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout holds the title bar, the profile rows and the logout button that initTitle
		// looks up.
		View view = inflater.inflate(R.layout.right_personal_fragment, container, false);
		activity = new MainActivity();
		 su = new ShareUtils(getActivity());
		initTitle(view);
		return view;
	}
	
	/**
	 * Receivers for the update_nickname and update_motto broadcasts, kept as fields so onDestroy
	 * can unregister the same instances.
	 */
	BroadcastReceiver mReceiver ;
	BroadcastReceiver mReceiver1;
	/**
	 * Does all view setup: it measures the screen, registers the two refresh receivers, wires the
	 * click listeners, sizes the logout button, fills the texts from stored values and starts the
	 * avatar download. The receivers touch tv_name and tv_motto, which are looked up later in this
	 * method. That order holds because broadcasts registered without a handler are delivered on
	 * the main thread, so none can arrive before this method returns.
	 */
	private void initTitle(View view) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				tv_name.setText(su.getString("nickname", ""));
			}
		};
		IntentFilter intentFilter = new IntentFilter("update_nickname");
		getActivity().registerReceiver(mReceiver, intentFilter);
		mReceiver1 = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// An empty motto, or the literal text null as stored, shows a prompt inviting the
				// user to add one instead of a blank line.
				if ("".equals(su.getString("motto", "")) | su.getString("motto", "") == null | "null".equals(su.getString("motto", ""))) {
					tv_motto.setText("暂无格言，点击可添加！");
				}else {
					tv_motto.setText(su.getString("motto", ""));
				}
			}
		};
		IntentFilter intentFilter1 = new IntentFilter("update_motto");
		getActivity().registerReceiver(mReceiver1, intentFilter1);
		iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		
		ImageView rightImage = (ImageView) view.findViewById(R.id.fragment_right_image);
		ImageView leftImage = (ImageView) view.findViewById(R.id.fragment_left_image);
		leftImage.setOnClickListener(this);
		rightImage.setVisibility(View.INVISIBLE);
		TextView titleText = (TextView) view.findViewById(R.id.fragment_title_text);
		titleText.setText("个人中心");

		RelativeLayout btn_download = (RelativeLayout) view.findViewById(R.id.btn_download);
		btn_download.setOnClickListener(this);
		RelativeLayout btn_latestnew = (RelativeLayout) view.findViewById(R.id.btn_latestnew);
		btn_latestnew.setOnClickListener(this);
		RelativeLayout btn_feedback = (RelativeLayout) view.findViewById(R.id.btn_feedback);
		btn_feedback.setOnClickListener(this);
		
		personal_spinner = (RelativeLayout) view.findViewById(R.id.personal_spinner);
		personal_spinner.setOnClickListener(this);
		Button btn_logout = (Button) view.findViewById(R.id.btn_logout);
		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams btn_logout_lp = (LinearLayout.LayoutParams) btn_logout.getLayoutParams();
		// The logout button is the screen width less 80 px wide, with a 144:23 ratio. On a 1080 px
		// screen that is 1000 px wide and 1000*23/144 = 159 px tall after integer division.
		btn_logout_lp.width = this.screenWidth-80;
		btn_logout_lp.height = (this.screenWidth-80)*23/144;
		btn_logout.setOnClickListener(this);
		
		tv_person_stage = (TextView) view.findViewById(R.id.tv_person_stage);
		tv_person_stage.setText(stageForStr());

		head_pic = (ImageView)view.findViewById(R.id.person_head_pic_iv);
		tv_name = (TextView)view.findViewById(R.id.person_name_tv);
		et_name = (EditText)view.findViewById(R.id.person_name_et);
		tv_motto = (TextView)view.findViewById(R.id.person_motto_tv);
		et_motto = (EditText)view.findViewById(R.id.person_motto_et);
		et_name.setVisibility(View.GONE);
		et_motto.setVisibility(View.GONE);
		iv_delete.setVisibility(View.GONE);
		
		tv_name.setText(su.getString("nickname", ""));
		if ("".equals(su.getString("motto", "")) | su.getString("motto", "") == null | "null".equals(su.getString("motto", ""))) {
			tv_motto.setText("暂无格言，点击可添加！");
		}else {
			tv_motto.setText(su.getString("motto", ""));
		}
		
		
		// Fetches the avatar from the stored photoUrl, decoded to fit within 80 by 80 px. On
		// success it is shown round and written to head_image.png. On failure nothing changes, so
		// the layout's default image stays.
		ImageRequest imgRequest = new ImageRequest(
				su.getString("photoUrl", ""),
				new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                    	head_pic.setImageBitmap(toRoundBitmap(response));
                    	saveMyBitmap(toRoundBitmap(response));
                    }
                    
                }, 80, 80, Config.ARGB_8888, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Queued on the same shared request queue as every call here; the listeners above run back
        // on the main thread, where touching head_pic is allowed.
        MainActivity.mQueue.add(imgRequest);
		head_pic.setOnClickListener(this);
		tv_name.setOnClickListener(this);
		tv_motto.setOnClickListener(this);
		
		lin_personal = (LinearLayout) view.findViewById(R.id.lin_personal);
	}
	
	/**
	 * Recomputes the stage label each time the fragment comes back to the front, so a grade stored
	 * while ChooseStageActivity was open appears without rebuilding the view.
	 */
	@Override
	public void onResume() {
		tv_person_stage.setText(stageForStr());
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Releases both receivers registered in initTitle; the host activity is still reachable
		// through getActivity at this point.
		getActivity().unregisterReceiver(mReceiver);
		getActivity().unregisterReceiver(mReceiver1);
		super.onDestroy();
	}
	
	/**
	 * Maps the stored grade to a label: 1 gives the junior-middle text, 2 gives the senior-high
	 * text, and any other value, including the 0 written on logout, gives an empty string.
	 */
	private String stageForStr() {
		String morenStage = "";
		switch (su.getInt("grade", 0)) {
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
	 * Posts the chosen stage for the current token, with the action changestage in the query
	 * string and the stage number as the form field stage.
	 */
	private void toChangeStage( int stage) {
		MyProgressDialog.progressDialog(getActivity());
		String url = "https://api.example/other.aspx?token="+su.getString("token", "")+"&action=changestage" ;
		mMap = new HashMap<String, String>();
		mMap.put("stage", stage + "");
		
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
				new Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						if (MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							String state = response.getString("State");
							// On success the cached book data is cleared and the base URL is
							// picked from the grade already stored: grade 2 selects the SEC index
							// endpoint, and any other value selects the JEC one.
							if ("true".equals(state)) {
								su.saveString("bookfragment", "");
								if (su.getInt("grade", 0) == 2) {
									su.saveString("http_url", "https://api.example/SEC/index.aspx?");
								}else {
									su.saveString("http_url", "https://api.example/JEC/index.aspx?");
								}
								tv_person_stage.setText(stageForStr());
							}else
								Toast.makeText(getActivity(), response.getString("Info"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "网络异常，获取失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(getActivity(), "网络异常，获取失败", Toast.LENGTH_SHORT).show();
					}

				}, mMap);
		MainActivity.mQueue.add(jsonObjectPostRequest);
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.person_head_pic_iv) {
			chooseDialog();
		}
		if (v.getId() == R.id.person_name_tv) {
			Intent in = new Intent(getActivity(),ModifyNickActivity.class);
			startActivity(in);
		}
		if (v.getId() == R.id.person_motto_tv) {
			Intent in = new Intent(getActivity(),ModifyMottoActivity.class);
			startActivity(in);
		}
		//修改学段
		if (v.getId() == R.id.personal_spinner) {
			Intent in = new Intent(getActivity(),ChooseStageActivity.class);
			startActivity(in);
		}
		if (v.getId() == R.id.fragment_left_image) {
			MainActivity activity = (MainActivity) getActivity();
			activity.getSlidingMenu().showMenu();
		}
		if (v.getId() == R.id.btn_download) {
			MainActivity activity = (MainActivity) getActivity();
			Intent intent = new Intent(activity, DownLoadListActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.btn_latestnew) {
			MainActivity activity = (MainActivity) getActivity();
			Intent intent = new Intent(activity, LastestNewActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.btn_feedback) {
			MainActivity activity = (MainActivity) getActivity();
			Intent intent = new Intent(activity, FeedBackActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.btn_logout) {
			dialog_quit();
		}
	}
	
	private void changeStageDialog() {

	}
	
	Dialog dialog;
	//自定义弹框
	private void dialog_quit(){
		View view = View.inflate(getActivity(), R.layout.dialog_quit, null);
		TextView tv_quit = (TextView) view.findViewById(R.id.tv_dialog_quite);
		TextView tv_cancle = (TextView) view.findViewById(R.id.tv_dialog_cancle);
		tv_quit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				su.saveString("token", "");
				su.saveInt("grade", 0);
				su.saveString("motto", "");
				su.saveString("photoUrl", "");
				su.saveString("nickname", "");
				su.saveString("bookfragment", "");
				su.saveString("qq_flag", "");
				su.saveString("tokenqq", "");
				ActivityManagerUtil.finishActivity();
				MainActivity activity = (MainActivity) getActivity();
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
			}
		});
		tv_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog=new Dialog(getActivity(),R.style.choose_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        dialog.setContentView(view);//将布局设置给Dialog
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is four fifths of the screen width with a 324:194 shape. On a 1080 px screen
		// that is 864 px wide and 864*194/324 = 517 px tall.
		lp.width = 4*(screenWidth)/5;
		lp.height = 4*(screenWidth)/5*194/324;
        dialogWindow.setAttributes(lp);
        dialog.show();
	}
	
	// 截取居中的正方形区域并绘制成圆形
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		// The source is the centred square whose side is the shorter edge. For an 80 by 120 image,
		// roundPx is 40, src is (0,20,80,100) and dst is (0,0,80,80), so the output is 80 by 80.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
		if (width <= height) {
			roundPx = width / 2;
			top = (height - width) / 2;
			bottom = height - top;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
		final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);
		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		// Clears the output to transparent, then draws an opaque circle as a rounded rect whose
		// corner radius is half the side. Drawing the source with SRC_IN then keeps image pixels
		// only inside that circle and leaves the corners transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
	
	/**
	 * Overwrites head_image.png under quyixian/head on external storage with the bitmap as PNG,
	 * and does nothing when MyDownloadUtils.hasSDCard reports false. The directory is created when
	 * missing, and an existing head_image.png is deleted before the new file is created.
	 */
	public void saveMyBitmap(Bitmap mBitmap) {
		if (MyDownloadUtils.hasSDCard()) {
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/quyixian/head/");
			if (!file.exists()) {
				file.mkdirs();
			}
			File[] files = file.listFiles();
			if (files != null && files.length != 0) {
				for (File newfile : files) {
					String name = newfile.getName();
					if ("head_image.png".equals(name)) {
						newfile.delete();
						break;
					}
				}
			}
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/quyixian/head/"+"head_image.png");
			try {
				f.createNewFile();
			} catch (IOException e) {
				Toast.makeText(getActivity(), "异常，请重新尝试！", Toast.LENGTH_LONG).show();
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "异常，请重新尝试！", Toast.LENGTH_LONG).show();
				return;
			}
			// PNG is lossless, so the quality value 100 does not change the output.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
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
	
	@SuppressWarnings("deprecation")
	private void chooseDialog(){
		View view = View.inflate(getActivity(), R.layout.dialog_choose_photo, null);
		TextView tv_camera = (TextView) view.findViewById(R.id.tv_dialog_camera);
		TextView tv_photo = (TextView) view.findViewById(R.id.tv_dialog_photo);
		tv_camera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				in.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory()+ "/quyixian/", "temp.jpg")));
				startActivityForResult(in, 11);
				head_dialog.dismiss();
			}
		});
		tv_photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 22);
				head_dialog.dismiss();
			}
		});
		head_dialog=new Dialog(getActivity(),R.style.choose_dialog);
        head_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        head_dialog.setContentView(view);//将布局设置给Dialog
        Window dialogWindow = head_dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);//设置对话框显示在底部
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        LinearLayout.LayoutParams btn_tv_camera = (LinearLayout.LayoutParams) tv_camera.getLayoutParams();
        btn_tv_camera.width = screenWidth-40;
        // Both option rows are the screen width less 40 px wide, in a 456:67 ratio. On a 1080 px
        // screen that is 1040 px wide and 1040*67/456 = 152 px tall.
        btn_tv_camera.height = (screenWidth-40)*67/456;
        LinearLayout.LayoutParams btn_tv_photo = (LinearLayout.LayoutParams) tv_photo.getLayoutParams();
        btn_tv_photo.width = screenWidth-40;
        btn_tv_photo.height = (screenWidth-40)*67/456;
        lp.width = d.getWidth()-40; // 宽度为屏幕宽度-40
        dialogWindow.setAttributes(lp);
        head_dialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result from any of the three requests ends the chain here and leaves the
		// avatar unchanged.
		if (resultCode == getActivity().RESULT_CANCELED) {
			// 表示按返回键时的操作
			return;
		}
		// The camera result is handled before the null-data check because the photo is read from
		// temp.jpg rather than from the returned intent, which may carry no data when EXTRA_OUTPUT
		// is set.
		if (requestCode == 11) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return;
			}
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/quyixian/temp.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		}
		if (data == null) {
			return;
		}
		if (requestCode == 22) {
			startPhotoZoom(data.getData());
		}
		// Crop result: the bitmap in the data extra is rounded and saved to head_image.png, and
		// that saved file is then uploaded with the changephoto action.
		if (requestCode == 33) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				final Bitmap photo = extras.getParcelable("data");
				 ByteArrayOutputStream stream = new ByteArrayOutputStream();  
				 photo.compress(Bitmap.CompressFormat.PNG, 30, stream);  
				saveMyBitmap(toRoundBitmap(photo));
				String fileName = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/quyixian/head/"+"head_image.png";
				final File file = new File(fileName);
				String url = "https://api.example/other.aspx?token="+su.getString("token", "")+"&action=changephoto";
				MainActivity.mQueue.add(new UploadFileRequest(url, 
						new Response.ErrorListener() {
					         @Override
					         public void onErrorResponse(VolleyError error) {
					        	 // The response can arrive after the fragment is detached, when
					        	 // getActivity returns null, so the listener returns early instead
					        	 // of showing a toast.
					        	 if (getActivity() == null) return;
					        	 Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
					         } }, 
					         new Response.Listener<String>() {
					         @Override
					         public void onResponse(String response) {
					        	 if (getActivity() == null) return;
					        	 // Success is detected by the text true appearing anywhere in the
					        	 // response body. The round crop is then shown and update_head is
					        	 // broadcast for other screens.
					        	 if (response.indexOf("true") != -1) {
									head_pic.setImageBitmap(toRoundBitmap(photo));
									Intent intent = new Intent("update_head");
									getActivity().sendBroadcast(intent);
									Toast.makeText(getActivity(), "上传成功！", Toast.LENGTH_SHORT).show();
								}else {
									Toast.makeText(getActivity(), "上传失败，请重新上传！", Toast.LENGTH_SHORT).show();
								}	
					         } 
					    } ,
						file, null));
			} 
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to 100 by 100 and returned inline in the data
	 * extra. Request code 33 routes the result to the branch that saves and uploads it.
	 */
	private void startPhotoZoom(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		//设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		//设置裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		//设置返回的格式
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 33);
	}
	
	/**
	 * Posts a profile edit and, on a true State, copies the edited text into the label and the
	 * store. s equal to 1 means the nickname, which is also broadcast as update_nickname; 2 means
	 * the motto. The edit text is read when the response arrives, not when the request is sent.
	 */
	private void postPersonInfo(String url ,Map<String, String> map,final int s){
		MyProgressDialog.progressDialog(getActivity());
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, 
				new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The progress dialog opened at the start of the request is closed before the
				// result is handled, on success and on error alike.
				if (MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog != null) {
					MyProgressDialog.mProgressDialog.dismiss();
				}
				try {
					String state = response.getString("State");
					if ("true".equals(state)) {
						if (s == 1) {
							tv_name.setText(et_name.getText().toString());
							su.saveString("nickname", et_name.getText().toString());
							Intent intent = new Intent("update_nickname");
							getActivity().sendBroadcast(intent);
						}
						if (s == 2) {
							tv_motto.setText(et_motto.getText().toString());
							su.saveString("motto", et_motto.getText().toString());
						}
					}else {
						Toast.makeText(getActivity(), response.getString("Info"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "网络异常，获取失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog != null) {
					MyProgressDialog.mProgressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "网络异常，获取失败", Toast.LENGTH_SHORT).show();
			}

		}, mMap);
		MainActivity.mQueue.add(jsonObjectPostRequest);
	}

}
