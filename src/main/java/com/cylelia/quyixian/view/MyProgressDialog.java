/*
 * Holds one static ProgressDialog. Each progressDialog call makes a new dialog, sets its waiting
 * text, shows it and stores it in place of the previous one.
 */
package com.cylelia.quyixian.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one waiting dialog that the screens share. Once made it is never set back to null, so the
 * callers may ask isShowing() before they test it for null.
 */
public class MyProgressDialog {
	public static ProgressDialog mProgressDialog;

	public static void progressDialog(Context context) {
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("正在加载...");
		mProgressDialog.show();
	}
}
