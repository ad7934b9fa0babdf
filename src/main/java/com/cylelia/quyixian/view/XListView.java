/*
 * The footer is added once, in the constructor, with its hint hidden. setPullLoadEnable,
 * showLoadMore and hintLoadMore switch the hint's visibility, and each of them also ends any load
 * in progress through stopLoadMore. mPullLoading guards the click, so a tap made while loading
 * does nothing until stopLoadMore is called.
 */
package com.cylelia.quyixian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelia.quyixian.R;

/**
 * A ListView with a "加载更多" footer: tapping it calls onLoadMore until stopLoadMore ends that
 * load. The footer shows once setPullLoadEnable(true) is called.
 */
public class XListView extends ListView {
	private IXListViewListener mListViewListener;
	private TextView mFooterHint;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps are ignored and the text stays as it is.
				if (!mPullLoading && mListViewListener != null) {
					mPullLoading = true;
					mFooterHint.setText("正在加载...");
					mListViewListener.onLoadMore();
				}
			}
		});
		// The false makes the footer row not selectable, so only the hint's own click listener
		// reacts.
		addFooterView(footer, null, false);
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable) {
			showLoadMore();
		} else {
			hintLoadMore();
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Ends a load: the footer offers the next one.
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText("加载更多");
	}

	/**
	 * Hides the footer.
	 */
	public void hintLoadMore() {
		// Ending the load first means a hidden footer never comes back showing the loading text.
		stopLoadMore();
		mFooterHint.setVisibility(View.GONE);
	}

	public void hidefootview() {
		hintLoadMore();
	}

	/**
	 * Shows the footer again.
	 */
	public void showLoadMore() {
		stopLoadMore();
		mFooterHint.setVisibility(View.VISIBLE);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
