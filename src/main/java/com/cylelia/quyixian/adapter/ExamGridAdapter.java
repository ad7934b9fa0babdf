/*
 * Fills the exam subject grid from SubjectTool, choosing the subject set by grade. Both getCount
 * and getItem test grade == 2, so the row count and the names stay in step.
 */
package com.cylelia.quyixian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylelia.quyixian.R;
import com.cylelia.quyixian.net.SubjectTool;

/**
 * The subjects of the grade, row n showing subject code n + 1: SubjectTool.getSubject for grade 2
 * (senior, 11 subjects), getSubject_jec otherwise (junior, 10 subjects).
 */
public class ExamGridAdapter extends BaseAdapter {
	private Context context;
	private int grade;

	public ExamGridAdapter(Context context, int grade) {
		this.context = context;
		this.grade = grade;
	}

	@Override
	public int getCount() {
		// A grade of 2 gives 11 cells; any other grade, including 0 or 1, gives 10.
		return grade == 2 ? 11 : 10;
	}

	@Override
	public Object getItem(int position) {
		// Positions start at 0 and subject codes at 1. For example, grade 2 and position 0 give
		// SubjectTool.getSubject(1).
		return grade == 2 ? SubjectTool.getSubject(position + 1) : SubjectTool.getSubject_jec(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_exam_grid, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_item_exam_subject)).setText((String) getItem(position));
		return convertView;
	}
}
