/*
 * Lists the knowledge point names and marks rows by position using a shared map. The caller
 * changes the map and then refreshes the list.
 */
package com.cylelia.quyixian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylelia.quyixian.R;

import java.util.List;
import java.util.Map;

/**
 * The knowledge points' names, with a mark on each row whose position the map holds as true.
 */
public class KnowledgeListAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	/**
	 * The map is keyed by row position. A missing key, null or false all leave the row unmarked.
	 */
	private Map<Integer, Boolean> map;

	public KnowledgeListAdapter(Context context, List<String> list, Map<Integer, Boolean> map) {
		this.context = context;
		this.list = list;
		this.map = map;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_knowledge, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_item_knowledge)).setText(list.get(position));
		// Boolean.TRUE.equals treats a null from map.get as unmarked without unboxing it.
		// INVISIBLE keeps the mark's space, so the names stay aligned.
		convertView.findViewById(R.id.tv_item_knowledge_mark).setVisibility(
				Boolean.TRUE.equals(map.get(position)) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
