/*
 * Feeds an expandable list: group.get(g) gives group g's title and child.get(g) gives that group's
 * books. Views are recycled separately for group rows and child rows.
 */
package com.cylelia.quyixian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cylelia.quyixian.R;
import com.cylelia.quyixian.info.BookDetailInfo;

import java.util.List;

/**
 * The subject groups, each with its books' names; child.get(g) holds the books of group.get(g).
 */
public class ExpandInfoAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> group;
	/**
	 * This must have one inner list per entry of group. getChildrenCount and getChild index it
	 * with the group's position.
	 */
	private List<List<BookDetailInfo>> child;

	public ExpandInfoAdapter(Context context, List<String> group, List<List<BookDetailInfo>> child) {
		this.context = context;
		this.group = group;
		this.child = child;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return child.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child ID is only its position inside its group. IDs therefore repeat across groups,
		// which fits hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// With no stable IDs, the list does not try to keep expansion or selection by ID when the
		// data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_expand_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_item_expand_group)).setText(group.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_expand_child, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_item_expand_child)).setText(
				child.get(groupPosition).get(childPosition).getBookName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every book row takes clicks, so the list's child click listener gets them.
		return true;
	}
}
