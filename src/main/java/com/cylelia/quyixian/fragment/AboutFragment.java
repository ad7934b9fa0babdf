/*
 * Shows an about screen inside the main activity. onCreateView inflates the layout and calls
 * initTitle, which sizes the logo to a square two fifths of the screen width, hides the right
 * header image and fills the body text after converting full-width characters to half-width.
 * Tapping the left header image asks MainActivity to open its sliding menu.
 */
package com.cylelia.quyixian.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cylelia.quyixian.R;
import com.cylelia.quyixian.activity.MainActivity;

public class AboutFragment extends Fragment implements OnClickListener {
	/**
	 * Both are filled from the display metrics in initTitle, but only the width is used to size
	 * the logo.
	 */
	int screenWidth, screenHeigh;
	String text = "        样例文化工作室是一家专业从事教育图书策划、编辑的教育出版企业；样例发行社系样例文化工作室为打造品牌,提升产业竞争力,专门注册成立的教育图书发行公司。公司总部位于示例市示例区,现有员工400余人。\n"
			+ "        2003年,由样例文化工作室策划研发的《5年高考3年模拟》系列图书正式出版发行,开创并引领了国内第四代教辅图书的策划理念和编写模式,其指导思想、体例编排、模块设计、栏目构思给高考助学读物带来了革命性的影响；样例文化工作室“让学习更有趣,让考试更容易”的科学备考理念逐渐深入人心。随后,样例文化工作室《习题化知识清单》系列、《5·3金卷》系列、《3年高考2年模拟》系列、5·3英语专项突破系列纷纷应运而生。凭借卓越的品质,不断推陈出新,样例文化工作室各种图书连年登上全国最畅销教育类图书排行榜前列,迅速在教辅书业掀起一股“样例文化工作室旋风”。";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.right_about_fragment, container,
				false);
		initTitle(view);
		return view;
	}

	private void initTitle(View view) {
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		// 设置头标题
		ImageView rightImage = (ImageView) view
				.findViewById(R.id.fragment_right_image);
		ImageView leftImage = (ImageView) view
				.findViewById(R.id.fragment_left_image);
		leftImage.setOnClickListener(this);
		rightImage.setVisibility(View.INVISIBLE);
		TextView title = (TextView) view.findViewById(R.id.fragment_title_text);
		title.setText("关于我们");
		ImageView image_logo_title = (ImageView) view.findViewById(R.id.image_logo_title);
		LayoutParams rl_logo_im = (LayoutParams) image_logo_title.getLayoutParams();
		// The width and height get the same value, so the logo is square: on a 1080-pixel-wide
		// screen both are 1080*2/5 = 432 pixels, and integer division drops any fraction.
		rl_logo_im.width = screenWidth*2/5;
		rl_logo_im.height = screenWidth*2/5;
		TextView tv_about_text = (TextView) view.findViewById(R.id.tv_about_text);
		tv_about_text.setText(ToDBC(text));
	}

	/**
	 * 全角转换为半角
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The full-width ideographic space becomes an ordinary space, and continue skips the
			// range check below for it.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Characters inside this open range move down by a fixed 65248, so 65313 becomes 65;
			// every character outside it is left unchanged.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	// 按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_left_image:
			// The cast assumes the fragment is hosted by MainActivity; any other host throws
			// ClassCastException here.
			MainActivity ma = (MainActivity) getActivity();
			ma.getSlidingMenu().showMenu();//显示左边菜单
			break;
		default:
			break;
		}
	}

}
