/*
 * Stand-in for the sliding-menu library, which no registry serves: a frame holding the content
 * (its first child) and the menu (its second child), which showMenu shows over the content and
 * showContent hides.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showMenu() {
		getChildAt(1).setVisibility(View.VISIBLE);
	}

	public void showContent() {
		getChildAt(1).setVisibility(View.GONE);
	}
}
