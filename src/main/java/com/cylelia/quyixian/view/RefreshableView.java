/*
 * Vertical layout that moves a header in by half the finger's travel since ACTION_DOWN. Touches
 * reach onPull in two ways: through onTouch for events the found list receives, and through
 * onTouchEvent for events no child takes. The pulling flag ties one gesture together, from its
 * first qualifying move until up or cancel. A refresh stays shown until the owner calls
 * finishRefreshing.
 */
package com.cylelia.quyixian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container: a header hidden above its content, and the first list inside it.
 * Pulling down while the list is at its top (or while it is hidden) brings the header in; letting
 * go after pulling twice the header's height calls onRefresh.
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {
	private PullToRefreshListener mListener;
	private TextView header;
	private int headerHeight;
	private AbsListView listView;
	private int touchSlop;
	private float yDown;
	private boolean pulling;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This is 50 dp in pixels, e.g. 150 at density 3; the header starts above the layout, with
		// this value as a negative top margin.
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText("下拉刷新");
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		lp.topMargin = -headerHeight;
		addView(header, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The list is looked up after inflation, when the XML children exist; the first
		// AbsListView found depth-first wins.
		listView = findList(this);
		if (listView != null) {
			listView.setOnTouchListener(this);
		}
	}

	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	/**
	 * Hides the header once a refresh is done.
	 */
	public void finishRefreshing() {
		header.setText("下拉刷新");
		setHeaderTop(-headerHeight);
	}

	// Events that reach the list: once a pull starts, the list's own gesture is cancelled.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Comparing the flag before and after catches the move that starts a pull, so the list
		// gets one cancel per gesture.
		boolean wasPulling = pulling;
		boolean handled = onPull(event);
		if (!wasPulling && pulling) {
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			v.onTouchEvent(cancel);
			cancel.recycle();
		}
		return handled;
	}

	// Events that no child takes, as when the list is hidden.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		onPull(event);
		return true;
	}

	private boolean onPull(MotionEvent event) {
		int distance = (int) (event.getRawY() - yDown);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			pulling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			// A pull starts only past touchSlop and with the list at its top; once pulling, moves
			// are followed even back above the start.
			if (!pulling && (distance <= touchSlop || !isListAtTop())) {
				return false;
			}
			pulling = true;
			header.setText(distance / 2 >= headerHeight ? "释放立即刷新" : "下拉刷新");
			// With a 150 px header, a 200 px pull gives a margin of -50; from 300 px on, the text
			// asks to release and the margin is 0 or more.
			setHeaderTop(Math.max(distance / 2, 0) - headerHeight);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				return false;
			}
			pulling = false;
			// Only a lift past the threshold, with a listener set, refreshes; a cancel or a short
			// pull hides the header again.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && distance / 2 >= headerHeight
					&& mListener != null) {
				header.setText("正在刷新...");
				setHeaderTop(0);
				mListener.onRefresh();
			} else {
				finishRefreshing();
			}
			return true;
		}
		return false;
	}

	private boolean isListAtTop() {
		// No list, a hidden list or an empty list cannot scroll, so it counts as being at the top.
		if (listView == null || listView.getVisibility() != View.VISIBLE || listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0;
	}

	private void setHeaderTop(int topMargin) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = topMargin;
		header.setLayoutParams(lp);
	}

	private static AbsListView findList(View view) {
		if (view instanceof AbsListView) {
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				AbsListView list = findList(group.getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	public interface PullToRefreshListener {
		void onRefresh();
	}
}
