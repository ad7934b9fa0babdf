/*
 * getHeight measures a not-yet-measured view with no size limits, so it returns the height the
 * view wants rather than a laid-out one.
 */
package com.cylelia.quyixian.view;

import android.view.View;

public class WidgetController {

	/**
	 * The view's measured height; a view not measured yet is measured first.
	 */
	public static int getHeight(View view) {
		if (view.getMeasuredHeight() == 0) {
			int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(spec, spec);
		}
		return view.getMeasuredHeight();
	}
}
