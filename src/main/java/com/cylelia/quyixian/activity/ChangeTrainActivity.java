/*
 * Fetches one variant-training item for a question and displays it. onCreate reads qid and id from
 * the extras, then getTrainData builds a GET URL from the stored http_url and token values and
 * queues it on a Volley queue owned by this activity. When State is "true", Gson maps the JSON
 * into trainInfo and message 0 is posted to the handler. The handler loads the question HTML, and
 * the answer plus explanation, into two WebViews; every other outcome shows a toast. The progress
 * dialog opened before the request is dismissed in both the success and error listeners, and
 * onDestroy stops the queue.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.info.TrainInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.view.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTrainActivity extends Activity {
	
	private Button btn_back;
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_title;
	private WebView tv_question;
	private WebView tv_answer;
	private WebView tv_s;
	
	private int qid;
	private int id;
	
	RequestQueue mQueue;
	ShareUtils shareUtils;
	
	TrainInfo trainInfo;
	
	/**
	 * Created on the main thread, so its messages run there. Message 0 assumes trainInfo and its
	 * getInfo() are non-null, which onResponse checks before sending.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				tv_question.loadDataWithBaseURL(null, trainInfo.getInfo().getQ(), "text/html", "utf-8", null);
				
				tv_answer.getSettings().setDefaultTextEncodingName("UTF-8");
				tv_answer.setBackgroundColor(Color.TRANSPARENT);
				// Answer and explanation go into one HTML string, labelled "答案：" and "解析：", with
				// nothing between the two parts.
				tv_answer.loadDataWithBaseURL(null, "答案："+trainInfo.getInfo().getA()
						+"解析："+trainInfo.getInfo().getS(), "text/html", "utf-8", null);

				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changetrain_main);
		ActivityManagerUtil.addActivity(this);
		
		shareUtils = new ShareUtils(this);
		mQueue = Volley.newRequestQueue(this);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			qid = bundle.getInt("qid");
			id = bundle.getInt("id");
		}
		
		tv_title = (TextView) findViewById(R.id.tv_changetrain_title);
		btn_back = (Button) findViewById(R.id.btn_changetrain_back);
		tv_question = (WebView) findViewById(R.id.tv_changetrain_question);
		tv_question.getSettings().setDefaultTextEncodingName("UTF-8");
		tv_answer = (WebView) findViewById(R.id.tv_changetrain_answer);
		tv_s = (WebView) findViewById(R.id.tv_changetrain_s);
		
		
		tv_1 =(TextView) findViewById(R.id.tv_11);
		tv_2 =(TextView) findViewById(R.id.tv_22);
		// These two labels are hidden on this screen.
		tv_1.setVisibility(View.GONE);
		tv_2.setVisibility(View.GONE);
		
		btn_back.setOnClickListener(clickListener);
		tv_title.setText("变式训练");
		
		getTrainData();
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers so requests from this screen are not processed after it is
		// gone.
		mQueue.stop();
		super.onDestroy();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only btn_back uses this listener, so any click closes the screen.
			finish();
		}
	};
	
	// 根据试题ID获取变式训练
	private void getTrainData() {
		MyProgressDialog.progressDialog(this);
		// Example: qid=5 and id=7 give "<http_url>token=<token>&action=mng_bs&qid=5&id=7".
		// "token=" is appended directly, so http_url must already end where the query parameters
		// begin.
		String url = shareUtils.getString("http_url", "")
				+ "token="
				+ shareUtils.getString("token", "")
				+ "&action=mng_bs&qid="
				+qid+"&id="
				+id;
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (MyProgressDialog.mProgressDialog.isShowing()&&MyProgressDialog.mProgressDialog!=null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							
							String state = response.getString("State");
							
							// State is compared as a string; any value other than "true" shows the
							// server's Info text followed by "暂无变式训练".
							if ("true".equals(state)) {
								Gson gson = new Gson();

								// A TypeToken for a plain class yields the same type as
								// TrainInfo.class.
								Type listType = new TypeToken<TrainInfo>() {
								}.getType();
								trainInfo = gson.fromJson(response.toString(), listType);
								// A successful response without an info object shows the "none
								// available" toast instead of updating the views.
								if(trainInfo.getInfo()!=null){
									handler.sendEmptyMessage(0);
								}else{
									Toast.makeText(getApplication(), "暂无变式训练！", Toast.LENGTH_SHORT).show();
								}
								
							} 
							else {
									Toast.makeText(getApplication(), (response.getString("Info")+"暂无变式训练"), Toast.LENGTH_SHORT).show();
							}
						} 
						catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (MyProgressDialog.mProgressDialog.isShowing()&&MyProgressDialog.mProgressDialog!=null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
					}
					
		});
		// Adding the request schedules it; Volley runs it on background threads and delivers both
		// listeners on the main thread.
		mQueue.add(jsonRequest);
		mQueue.start();
		
	}

}
