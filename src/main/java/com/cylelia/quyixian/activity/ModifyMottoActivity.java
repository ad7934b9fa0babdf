/*
 * Lets the user edit their motto and send it to the server. onCreate fills the field from the
 * ShareUtils value "motto" and points both buttons at one listener. Confirming a non-empty text
 * shows the shared progress dialog and queues a JsonObjectPostRequest whose URL carries the token
 * from preferences. A "true" State stores the new text locally under "motto" and closes the
 * screen, while any other State shows the server's Info text. onDestroy always broadcasts
 * "update_motto", so receivers refresh whether the edit was saved or the user simply backed out.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.net.JsonObjectPostRequest;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMottoActivity extends Activity {
	private Button btn_back;
	private TextView btn_title;
	private EditText et_motto;
	private Button btn_sure;
	ShareUtils su;
	MainActivity activity;
	/**
	 * One listener serves both buttons by comparing the clicked view with the fields, so onCreate
	 * must assign those fields before any click can arrive.
	 */
	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn_back) {
				finish();
			}
			if (v == btn_sure) {
				// Only an exactly empty string is refused; text made only of spaces is still sent.
				if (!"".equals(et_motto.getText().toString())) {
					MyProgressDialog.progressDialog(ModifyMottoActivity.this);
					String url_motto = "https://App.learning-portal.example/other.aspx?token="
							+ su.getString("token", "") + "&action=changemotto";
					Map<String, String> mMap1 = new HashMap<String, String>();
					// The motto goes in the request body under "motto", while the token travels in
					// the query string.
					mMap1.put("motto", et_motto.getText().toString());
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
									try {
										// getString throws JSONException when State is absent,
										// which lands in the catch below and is reported with the
										// same toast as a network failure.
										String state = response
												.getString("State");
										if ("true".equals(state)) {
											// Reads the field again rather than the sent map, so
											// text edited while the request was in flight is what
											// gets stored.
											su.saveString("motto", et_motto
													.getText().toString());
											Toast.makeText(
													ModifyMottoActivity.this,
													"修改成功", Toast.LENGTH_LONG)
													.show();
											// finish leads to onDestroy, which sends the
											// "update_motto" broadcast.
											finish();
										} else {
											Toast.makeText(
													ModifyMottoActivity.this,
													response.getString("Info"),
													Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(
												ModifyMottoActivity.this,
												"网络异常，获取失败",
												Toast.LENGTH_SHORT).show();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									if (MyProgressDialog.mProgressDialog
											.isShowing()
											&& MyProgressDialog.mProgressDialog != null) {
										MyProgressDialog.mProgressDialog
												.dismiss();
									}
									Toast.makeText(ModifyMottoActivity.this,
											"网络异常，获取失败", Toast.LENGTH_SHORT)
											.show();
								}
							}, mMap1);
					// Queued on the static MainActivity.mQueue rather than on a queue owned by
					// this screen.
					MainActivity.mQueue.add(jsonObjectPostRequest);
				} else {
					Toast.makeText(ModifyMottoActivity.this, "格言内容不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.modifymotto_main);
		su = new ShareUtils(ModifyMottoActivity.this);
		activity = new MainActivity();
		btn_back = (Button) this.findViewById(R.id.btn_modifymotto_back);
		btn_title = (TextView) this.findViewById(R.id.tv_modifymotto_title);
		et_motto = (EditText) this.findViewById(R.id.et_modifymotto);
		btn_sure = (Button) this.findViewById(R.id.btn_modifymotto_sure);
		btn_title.setText("修改个人签名");
		et_motto.setText(su.getString("motto", ""));
		btn_back.setOnClickListener(l);
		btn_sure.setOnClickListener(l);

	}

	@Override
	protected void onDestroy() {
		Intent intent = new Intent("update_motto");
		this.sendBroadcast(intent);
		super.onDestroy();
	}

}
