/*
 * Shows the news items' titles, one row each, reusing recycled row views.
 */
package com.cylelia.quyixian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylelia.quyixian.R;
import com.cylelia.quyixian.info.LastestNewsDetail;

import java.util.List;

/**
 * The news titles.
 */
public class LastestNewAdapter extends BaseAdapter {
	private Context context;
	private List<LastestNewsDetail> list;

	public LastestNewAdapter(Context context, List<LastestNewsDetail> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when there is none to recycle; the title is set on every
			// call.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lastestnew, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_item_lastestnew_title)).setText(list.get(position).getTitle());
		return convertView;
	}
}
