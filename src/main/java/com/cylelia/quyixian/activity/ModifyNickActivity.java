/*
 * Lets the user change the nickname kept with their account. onCreate fills the field from the
 * ShareUtils value "nickname". Confirming builds a URL carrying the token and a one-entry map, and
 * postPersonInfo then shows the progress dialog and queues the POST. A "true" State saves the
 * field's text under "nickname", shows a toast and closes the screen, while any other State shows
 * the server's Info. onDestroy always broadcasts "update_nickname", after a save and after plain
 * back navigation alike.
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

public class ModifyNickActivity extends Activity {
	private Button btn_back;
	private TextView btn_title;
	private EditText et_nick;
	private Button btn_sure;
	ShareUtils su;
	private Map<String, String> mMap;
	MainActivity activity;
	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn_back) {
				finish();
			}
			if (v == btn_sure) {
				// An empty nickname does nothing at all: no toast and no request.
				if (!"".equals(et_nick.getText().toString())) {
					String url_name = "https://App.learning-portal.example/other.aspx?token="
							+ su.getString("token", "")
							+ "&action=changenickname";
					// A fresh map is made on each click and kept in the mMap field, because
					// postPersonInfo sends that field.
					mMap = new HashMap<String, String>();
					mMap.put("nickname", et_nick.getText().toString());
					postPersonInfo(url_name, mMap);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.modifynick_main);
		activity = new MainActivity();
		su = new ShareUtils(ModifyNickActivity.this);
		btn_back = (Button) this.findViewById(R.id.btn_modifynick_back);
		btn_title = (TextView) this.findViewById(R.id.tv_modifynick_title);
		et_nick = (EditText) this.findViewById(R.id.et_modifynick);
		btn_sure = (Button) this.findViewById(R.id.btn_modifynick_sure);
		btn_title.setText("修改昵称");
		et_nick.setText(su.getString("nickname", ""));
		btn_back.setOnClickListener(l);
		btn_sure.setOnClickListener(l);

	}

	@Override
	protected void onDestroy() {
		Intent intent = new Intent("update_nickname");
		this.sendBroadcast(intent);
		super.onDestroy();
	}

	/**
	 * The body sent is the mMap field, not the map parameter; onClick passes that same field, so
	 * the two agree there, but any other map passed in would not be sent.
	 */
	private void postPersonInfo(String url, Map<String, String> map) {
		MyProgressDialog.progressDialog(ModifyNickActivity.this);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							// A missing State or Info throws JSONException, which is reported with
							// the same toast as a network error.
							String state = response.getString("State");
							if ("true".equals(state)) {

								// Stores the field's current text, which may differ from what was
								// sent if it was edited while waiting.
								su.saveString("nickname", et_nick.getText()
										.toString());
								Toast.makeText(ModifyNickActivity.this, "修改成功",
										Toast.LENGTH_LONG).show();
								finish();
							} else {
								Toast.makeText(ModifyNickActivity.this,
										response.getString("Info"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ModifyNickActivity.this, "网络异常，获取失败",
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
						Toast.makeText(ModifyNickActivity.this, "网络异常，获取失败",
								Toast.LENGTH_SHORT).show();
					}
				}, mMap);
		// Queued on the static MainActivity.mQueue.
		MainActivity.mQueue.add(jsonObjectPostRequest);
	}
}
