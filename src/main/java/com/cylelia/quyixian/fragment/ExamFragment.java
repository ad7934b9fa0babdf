/*
 * Shows a list of subjects for the stored grade and opens the detail screen for the one tapped.
 * onCreateView creates the ShareUtils helper before calling initTitle, because initTitle reads the
 * saved "grade" value from it, falling back to 0, to build the adapter. Tapping a row starts
 * ExamDetailActivity with a one-based subject number, and the left header image opens
 * MainActivity's sliding menu.
 */
package com.cylelia.quyixian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelia.quyixian.R;
import com.cylelia.quyixian.activity.ExamDetailActivity;
import com.cylelia.quyixian.activity.MainActivity;
import com.cylelia.quyixian.adapter.ExamGridAdapter;
import com.cylelia.quyixian.net.ShareUtils;

public class ExamFragment extends Fragment implements OnClickListener{
	private ListView exam_grid;
	ExamGridAdapter examgridAdapter;
	/**
	 * Null until onCreateView creates it, so initTitle must run after that assignment.
	 */
	ShareUtils su;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		su = new ShareUtils(getActivity());
		View view = inflater.inflate(R.layout.right_exam_fragment, container, false);
		initTitle(view);
		return view;
	}

	private void initTitle(View view) {
		//设置头标题
		ImageView leftImage = (ImageView) view.findViewById(R.id.fragment_left_image);
		leftImage.setOnClickListener(this);
		TextView title = (TextView) view.findViewById(R.id.fragment_title_text);
		title.setText("考点分布");
		ImageView rightImage = (ImageView) view.findViewById(R.id.fragment_right_image);
		rightImage.setVisibility(View.INVISIBLE);
		//设置内容
		exam_grid = (ListView) view.findViewById(R.id.exam_grid);
		exam_grid.setSelector(R.drawable.hide_listview_yellow_selector);
		// The grade is read only once, when the view is built, so a grade saved later appears only
		// after the view is created again.
		examgridAdapter = new ExamGridAdapter(getActivity(), su.getInt("grade", 0));
		exam_grid.setAdapter(examgridAdapter);
		//监听点击
		exam_grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ExamDetailActivity.class);
				// The position is zero-based, so the first row sends subject 1 and the third row
				// sends 3.
				intent.putExtra("subject", position + 1);
				startActivity(intent);
			}
		});
	}

	//按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_left_image:
			// The cast assumes MainActivity is the host; any other host throws ClassCastException.
			MainActivity ma = (MainActivity) getActivity();
			ma.getSlidingMenu().showMenu();
			break;
		default:
			break;
		}
	}

}
