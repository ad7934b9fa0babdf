/*
 * Shows the downloaded files as rows built from DownLoadInfo's getters, reusing recycled row
 * views. The title, state and path strings are shown exactly as stored.
 */
package com.cylelia.quyixian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylelia.quyixian.R;
import com.cylelia.quyixian.info.DownLoadInfo;

import java.util.List;

/**
 * The downloaded files: title, state and path.
 */
public class DownLoadAdapter extends BaseAdapter {
	private Context context;
	private List<DownLoadInfo> list;

	public DownLoadAdapter(Context context, List<DownLoadInfo> list) {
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
			// A view is inflated only when there is none to recycle.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_download, parent, false);
		}
		// All three texts are set on every call, so a recycled row never keeps the previous file's
		// values.
		DownLoadInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_download_title)).setText(info.getDl_title());
		((TextView) convertView.findViewById(R.id.tv_item_download_state)).setText(info.getDl_state());
		((TextView) convertView.findViewById(R.id.tv_item_download_url)).setText(info.getDl_url());
		return convertView;
	}
}
