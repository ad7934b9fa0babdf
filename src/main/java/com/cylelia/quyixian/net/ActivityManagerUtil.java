/*
 * Holds registered screens in one static list shared by the whole process. MainActivity and other
 * screens add themselves; the finish methods close them in bulk.
 */
package com.cylelia.quyixian.net;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the screens that registered themselves, so that login and logout can close them all.
 */
public class ActivityManagerUtil {
	private static List<Activity> activityList = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every activity held.
	 */
	public static void finishActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The list is emptied so finished screens are no longer referenced.
		activityList.clear();
	}

	/**
	 * Finishes every activity held except the given one, which stays held.
	 */
	public static void finishOtherZctivity(Activity keep) {
		for (Activity activity : activityList) {
			if (activity != keep) {
				activity.finish();
			}
		}
		// Every entry that is not keep is dropped, including keep's duplicates if it was added
		// twice; if keep was never added, the list ends up empty.
		activityList.retainAll(Collections.singletonList(keep));
	}
}
