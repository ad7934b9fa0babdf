/*
 * Loads and saves a memo for one record, whose id comes from the "remarkid" extra of the launching
 * intent. onCreate creates a Volley queue and reads the id, then setView binds the views and at
 * once issues a GET through getRemarkData, whose success fills the edit box. The confirm button
 * posts the edited text through saveRemark. Both requests build their URL from the stored
 * "http_url" and "token" values, and share the static MyProgressDialog, which is shown before each
 * request and dismissed in both listeners.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cylelia.quyixian.R;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RemarkActivity extends Activity {
	private Button btn_remark_back,btn_remark_sure;
	private TextView tv_remark_title;
	private EditText et_remark;
	
	ShareUtils shareUtils;
	RequestQueue mQueue;
	/**
	 * Record id sent with both requests; Bundle.getInt gives 0 when the extra is absent.
	 */
	int remarkid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remark_main);
		ActivityManagerUtil.addActivity(this);
		shareUtils = new ShareUtils(RemarkActivity.this);
		mQueue = Volley.newRequestQueue(this);
		remarkid = getIntent().getExtras().getInt("remarkid");
		setView();
	}

	@Override
	protected void onDestroy() {
		// Stops the queue created in onCreate before the activity is torn down.
		mQueue.stop();
		super.onDestroy();
	}
	private void setView() {
		btn_remark_back = (Button) findViewById(R.id.btn_remark_back);
		tv_remark_title = (TextView) findViewById(R.id.tv_remark_title);
		btn_remark_sure = (Button) findViewById(R.id.btn_remark_sure);
		et_remark = (EditText) findViewById(R.id.et_remark);
		
		// et_remark is bound just above, so the load callback can write into it; the load starts
		// before the click listeners are attached.
		getRemarkData();
		
		tv_remark_title.setText("备注");

		btn_remark_back.setOnClickListener(clickListener);
		btn_remark_sure.setOnClickListener(clickListener);
	}	
	
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == btn_remark_back) {
				finish();
			}			
			if (v == btn_remark_sure) {
				String content = et_remark.getText().toString();
				// Only an exactly empty string is rejected, so whitespace-only text is still
				// saved.
				if ("".equals(content)) {
					Toast.makeText(RemarkActivity.this, "内容不能为空！", Toast.LENGTH_LONG).show();
				}else{
					saveRemark(content,remarkid);
				}
			}
		}
	};

	//保存备注
	private void saveRemark(String memo,int id) {
		MyProgressDialog.progressDialog(RemarkActivity.this);
		// The stored base is used as-is with "token=" appended, so it must already end where a
		// query parameter can follow.
		String url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_savememo";
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("memo", memo);
		// The map holds only strings, so the int id is converted here.
		mMap.put("id", id+"");
		JsonObjectPostRequest jsonObjectPostRequest=new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if(MyProgressDialog.mProgressDialog.isShowing()&&MyProgressDialog.mProgressDialog!=null){
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							String state = response.getString("State");
							// State is compared as a string; any other value shows the server's
							// "Info" text, and a missing key throws into the catch below.
							if ("true".equals(state)) {
								Toast.makeText(RemarkActivity.this, "已备注！", Toast.LENGTH_LONG).show();
							}else {
								String info = response.getString("Info");
								Toast.makeText(RemarkActivity.this, info, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplication(), "网络异常，获取失败", Toast.LENGTH_SHORT).show();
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
	}

	//获取备注信息
	private void getRemarkData(){
		MyProgressDialog.progressDialog(RemarkActivity.this);
		// Unlike the save, the id travels in the query string of a GET.
		String url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_memo&id="+remarkid;
		mQueue.add(new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				if(MyProgressDialog.mProgressDialog.isShowing()&&MyProgressDialog.mProgressDialog!=null){
					MyProgressDialog.mProgressDialog.dismiss();
				}
				try {
					String state = response.getString("State");
					if ("true".equals(state)) {
						Gson gson = new Gson();
						Type listType = new TypeToken<ResultInfo>() {}.getType();
						// The whole response is parsed again into ResultInfo, and its Info field
						// becomes the edit box's initial text.
						ResultInfo result = gson.fromJson(response.toString(), listType);
						et_remark.setText(result.getInfo());
					}else {
						Toast.makeText(getApplication(), response.getString("Info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
				}

			}
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				if(MyProgressDialog.mProgressDialog.isShowing()&&MyProgressDialog.mProgressDialog!=null){
					MyProgressDialog.mProgressDialog.dismiss();
				}
				Toast.makeText(getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();

			}
		}));
		mQueue.start();
	}
}
