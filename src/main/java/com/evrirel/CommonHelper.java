/*
 * Static fields hold the state that all screens read and write, so a value set by one screen is
 * seen by every other. OpenProgressDialog builds an indeterminate dialog that the user can cancel,
 * and the caller must show it. handler is bound to the main looper, so work posted to it runs on
 * the UI thread whatever thread posts it.
 */
package com.evrirel;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrirel.obj.LoginResult;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * State that the screens share: the logged-in user, the last position, the dialog and handler of
 * the running request, and the shop list of the last search.
 */
public class CommonHelper {
	/**
	 * Starts as the empty string, not null, and only a successful login changes it; the login
	 * tests expect it to stay empty after refused logins.
	 */
	public static String UserId = "";
	public static Handler handler = new Handler(Looper.getMainLooper());
	public static ProgressDialog progressDialog;
	public static LoginResult g_LoginResult;
	public static double latitude;
	public static double longitude;
	public static int ScreenWith;
	public static List<Map<String, String>> NearShopList;

	/** 附近商家的图片加载 */
	public FinalBitmap mNearByBitmap;

	/** Makes a dialog with the message and title; the caller shows it. */
	public static ProgressDialog OpenProgressDialog(Context context, String message, String title) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Must run before mNearByBitmap is used, because until then the field is null.
	 */
	public void initNearByBitmap(Context context) {
		mNearByBitmap = FinalBitmap.create(context);
	}
}
