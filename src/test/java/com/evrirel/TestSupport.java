/*
 * Helpers the Robolectric tests share. startServer resets the backend and the static login state
 * in CommonHelper. waitFor pumps the main looper until a condition holds, and logIn, pullDown and
 * the alert helpers drive a screen the way a user does. Most helpers end in waitFor, because the
 * app's replies reach the views only when the main looper is idled. screenText walks the visible
 * view tree depth first, which is why tests can assert on newline-joined runs of consecutive
 * texts.
 */
package com.evrirel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import com.unionpay.UPPayAssistEx;

import server.ShopServer;

/** What the tests share: the backend's replacement, waiting for the replies, reading a screen. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the backend's replacement once, from its seed data for each test, with nobody logged in and payments unpaid. */
	public static void startServer() {
		ShopServer.start();
		ShopServer.reset();
		UPPayAssistEx.setTestAnswer(null);
		// These CommonHelper fields are static and outlive any activity, so a login in one test
		// would otherwise carry into the next.
		CommonHelper.UserId = "";
		CommonHelper.g_LoginResult = null;
	}

	/** Runs the main looper until the condition holds (the app's threads post their replies to it). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The ten-second deadline uses wall-clock time, since the replies come from the app's own
		// threads and not from the looper's clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle() runs only what is already due on the main looper and does not advance its
			// clock, so delayed posts stay queued.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The short sleep gives the background threads time to post between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and polling continues; the deadline still ends
				// the wait.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Logs in on the login screen as a user does: the next screen's intent, or null when an alert answers. */
	public static Intent logIn(MainActivity login, String user, String password) {
		// Lets the login screen's posted start-up work finish before the fields are filled.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) login.findViewById(R.id.edtUser)).setText(user);
		((EditText) login.findViewById(R.id.edtPwd)).setText(password);
		// Clears any earlier alert so that the wait ends only on one produced by this click.
		ShadowAlertDialog.reset();
		login.findViewById(R.id.login_btn).performClick();
		waitFor("the login reply", () -> shadowOf(login).peekNextStartedActivity() != null || alertShown());
		return shadowOf(login).getNextStartedActivity();
	}

	public static Intent logIn(String user, String password) {
		return logIn(Robolectric.buildActivity(MainActivity.class).setup().get(), user, password);
	}

	/** Pulls the list down from its top and lets go, as a user refreshes it. */
	public static void pullDown(View list) {
		// All three events share one timestamp; the move from y 5 to y 200 is a 195-pixel pull
		// that starts near the top.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200, 0));
	}

	/** An alert that the app shows (not its progress dialog): its message, read once. */
	public static boolean alertShown() {
		// ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly.
		return ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	public static String waitForAlert() {
		waitFor("an alert", TestSupport::alertShown);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		ShadowAlertDialog.reset();
		return message;
	}

	/** The texts that the screen shows, one a line, as a user reads them. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// A view that is invisible or gone hides its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence s = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// Text wins over the hint; an empty field with a hint appears as [hint], and one with
			// neither adds no line.
			if (s.length() > 0) {
				text.append(s).append('\n');
			} else if (hint != null) {
				text.append('[').append(hint).append("]\n");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
