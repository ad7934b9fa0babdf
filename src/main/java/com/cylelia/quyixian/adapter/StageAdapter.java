/*
 * Lists the stages by name and shows a mark on each one whose isSelect is true. The caller sets
 * the flags and refreshes the list.
 */
package com.cylelia.quyixian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylelia.quyixian.R;
import com.cylelia.quyixian.info.StageInfo;

import java.util.List;

/**
 * The stage names, with a mark on the selected one.
 */
public class StageAdapter extends BaseAdapter {
	private Context context;
	private List<StageInfo> list;

	public StageAdapter(Context context, List<StageInfo> list) {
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
			// A view is inflated only when there is none to recycle; the name and the mark are
			// both reset on every call.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_stage, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_item_stage)).setText(list.get(position).getStage());
		// INVISIBLE rather than GONE keeps the mark's space, so every stage name lines up.
		convertView.findViewById(R.id.tv_item_stage_mark).setVisibility(
				list.get(position).isSelect() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
