/*
 * Lists the knowledge points held in an ExamInfo. Each row's colour comes from the point's
 * isSelect flag.
 */
package com.cylelia.quyixian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylelia.quyixian.R;
import com.cylelia.quyixian.info.ExamDetailInfo;
import com.cylelia.quyixian.info.ExamInfo;

/**
 * The knowledge points' names, the selected one in text_color_down.
 */
public class ExamListAdapter extends BaseAdapter {
	private Context context;
	private ExamInfo examInfo;

	public ExamListAdapter(Context context, ExamInfo examInfo) {
		this.context = context;
		this.examInfo = examInfo;
	}

	@Override
	public int getCount() {
		// The list is read from examInfo on every call, so setSelect changes show after the
		// adapter is notified of the change.
		return examInfo.getInfo().size();
	}

	@Override
	public Object getItem(int position) {
		return examInfo.getInfo().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_exam_list, parent, false);
		}
		ExamDetailInfo info = examInfo.getInfo().get(position);
		TextView name = (TextView) convertView.findViewById(R.id.tv_item_exam_name);
		name.setText(info.getName());
		// The colour is set on every call, so a recycled row that was selected goes back to
		// text_color_up.
		name.setTextColor(context.getResources().getColor(
				info.isSelect() ? R.color.text_color_down : R.color.text_color_up));
		return convertView;
	}
}
