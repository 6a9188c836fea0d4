/*
 * Keeps at most one loading dialog in a static field: creating a new one first dismisses the one
 * before it.
 */
package com.evrirel.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/** The one loading dialog of the app. */
public class LoadingViewHandler {
	private static ProgressDialog dialog;

	public static void creteProgressDialog(Activity activity, String message) {
		dismiss();
		dialog = new ProgressDialog(activity);
		// An empty message falls back to the default loading text.
		dialog.setMessage(message.equals("") ? "正在加载..." : message);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog is not showing, so repeated dismiss calls do nothing.
		dialog = null;
	}
}
