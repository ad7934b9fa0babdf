/*
 * Shows each wrong-question entry of a book as a row, reusing recycled row views. The row text
 * comes from the entry's getters: the rendered question from getQtitle, "第N页" from getPage and the
 * add time.
 */
package com.cylelia.quyixian.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylelia.quyixian.R;
import com.cylelia.quyixian.info.ArrangListInfo;

import java.util.List;

/**
 * The wrong-question entries: the rendered question (qtitle), its page and the time it was added.
 * The screen's handler is taken but not used.
 */
public class ArrangeListAdapter extends BaseAdapter {
	private Context context;
	private List<ArrangListInfo> list;

	public ArrangeListAdapter(Context context, List<ArrangListInfo> list, Handler handler) {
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
			// A view is inflated only when the list has none to recycle; otherwise the old row is
			// reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_arrange, parent, false);
		}
		// All three texts are set on every call, so a recycled row never keeps the previous
		// entry's values.
		ArrangListInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_arrange_title)).setText(info.getQtitle());
		((TextView) convertView.findViewById(R.id.tv_item_arrange_page)).setText("第" + info.getPage() + "页");
		((TextView) convertView.findViewById(R.id.tv_item_arrange_time)).setText(info.getAddTime());
		return convertView;
	}
}
