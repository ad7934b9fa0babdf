/*
 * Lists one page's questions with a check box each and records the ticks in a boolean array
 * indexed by position. A click on the sure button joins the ticked question IDs and posts them
 * through MainActivity.mQueue. The server's reply then decides between
 * ChooseQuestionActivity.showChooseDialog and a toast.
 */
package com.cylelia.quyixian.adapter;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.activity.ChooseQuestionActivity;
import com.cylelia.quyixian.activity.MainActivity;
import com.cylelia.quyixian.info.ErrorQuestionInfo;
import com.cylelia.quyixian.net.JsonObjectPostRequest;
import com.cylelia.quyixian.net.ShareUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's questions, each with a check box. The adapter takes over the screen's sure button:
 * it adds the checked questions to the wrong-question book (add_save, their IDs as qids) and
 * then lets ChooseQuestionActivity offer to go on or finish.
 */
public class ChooseQuestionListAdapter extends BaseAdapter {
	private Context context;
	private List<ErrorQuestionInfo> list;
	/**
	 * The rendered texts, parallel to list by position; spannedList.get(i) is shown for
	 * list.get(i).
	 */
	private List<Spanned> spannedList;
	/**
	 * This array is sized once from list, so list must keep its size for as long as this adapter
	 * is used. Entries start false, meaning unticked.
	 */
	private boolean[] checked;
	/**
	 * This token is put into the add_save URL as the token parameter.
	 */
	private String token;

	public ChooseQuestionListAdapter(Context context, List<ErrorQuestionInfo> list, Button sure,
			String token, List<Spanned> spannedList) {
		this.context = context;
		this.list = list;
		this.token = token;
		this.spannedList = spannedList;
		checked = new boolean[list.size()];
		// Setting this listener replaces any click listener the sure button had before.
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addSave();
			}
		});
	}

	private void addSave() {
		// The IDs of the ticked rows are joined with commas in list order. For example, ticks
		// {true, false, true} on IDs 12, 7 and 30 give "12,30".
		StringBuilder qids = new StringBuilder();
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				if (qids.length() > 0) {
					qids.append(",");
				}
				qids.append(list.get(i).getID());
			}
		}
		// When nothing is ticked, the user gets a toast and no request is sent.
		if (qids.length() == 0) {
			Toast.makeText(context, "请先选择错题！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The saved http_url prefix is followed directly by the query, so the prefix must already
		// end where parameters can start.
		String url = new ShareUtils(context).getString("http_url", "") + "token=" + token + "&action=add_save";
		Map<String, String> map = new HashMap<String, String>();
		map.put("qids", qids.toString());
		MainActivity.mQueue.add(new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// State is compared as the string "true". The cast needs the adapter to have
					// been built with a ChooseQuestionActivity as its context.
					if ("true".equals(response.getString("State"))) {
						((ChooseQuestionActivity) context).showChooseDialog();
					} else {
						Toast.makeText(context, response.getString("Info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
			}
		}, map));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_choosequestion, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_item_choosequestion)).setText(spannedList.get(position));
		CheckBox box = (CheckBox) convertView.findViewById(R.id.cb_item_choosequestion);
		// The old listener is removed first. Otherwise setChecked on a recycled box would fire the
		// listener of the row it last showed and overwrite that row's state.
		box.setOnCheckedChangeListener(null);
		box.setChecked(checked[position]);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// position is final, so each row's listener writes only to its own slot.
				checked[position] = isChecked;
			}
		});
		return convertView;
	}
}
