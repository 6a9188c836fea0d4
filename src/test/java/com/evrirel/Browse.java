/*
 * Test helpers shared by the buyer tests. placeDevice fixes the device position, later advances
 * the main looper past delayed list work, and the list and popup helpers read and tap what the
 * user would see through Robolectric shadows. waitForNewList compares adapters by identity, so
 * callers pass the adapter they saw before an action and wait for it to be replaced.
 */
package com.evrirel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** What the buyer-browsing tests share: the device position, the shop lists and the popup rows. */
public final class Browse {
	static final double LA = 34.7466, LO = 113.6253;   // 郑州, among the seeded shops

	private Browse() {
	}

	/** Puts the device at LA/LO, where the Baidu location stand-in reads it. */
	public static void placeDevice() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(LA);
		l.setLongitude(LO);
		l.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Lets the lists' delayed page and refresh work (1.5 s) run. */
	static void later() {
		// Advancing the main looper by 1600 ms runs every task posted with a delay up to that,
		// which covers the 1.5 s delay with some margin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
	}

	/** Waits until the list has an adapter other than the one it had (the server's reply is shown). */
	static void waitForNewList(final ListView list, final ListAdapter old) {
		TestSupport.waitFor("the shop list", () -> list.getAdapter() != null && list.getAdapter() != old);
	}

	/** Taps a shop row: the shop id that the ShopDetail started by the screen gets. */
	static String tapShop(Activity screen, ListView list, int position) {
		// No view is passed, and the position doubles as the row id.
		list.performItemClick(null, position, position);
		// getNextStartedActivity consumes the started intent, so a later call sees the next one.
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShopDetail.class.getName(), detail.getComponent().getClassName());
		return detail.getStringExtra("shopId");
	}

	/** The shop names that the list holds, in order (the "more" footer left out). */
	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		// getCount includes the footer; the instanceof check keeps only map rows, which leaves the
		// footer out.
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof Map) {
				out.add((String) ((Map<?, ?>) row).get("ShopName"));
			}
		}
		return out;
	}

	/** The list's i-th row as the user sees it. */
	static View row(ListView list, int i) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so it
		// also works for rows that are not laid out.
		return list.getAdapter().getView(i, null, list);
	}

	/** The "more" row under the list. */
	static TextView more(ListView list) {
		// The footer is the adapter's last item, and the first child of its wrapper is the more
		// TextView.
		return (TextView) ((ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0);
	}

	private static ViewGroup popupRows() {
		// Reads the most recently shown popup; its content view is the ScrollView, whose only
		// child holds the rows.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ViewGroup) ((ViewGroup) w.getContentView()).getChildAt(0);
	}

	/** The titles in the open popup. */
	static List<String> popup() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < popupRows().getChildCount(); i++) {
			out.add(((TextView) popupRows().getChildAt(i)).getText().toString());
		}
		return out;
	}

	/** Taps the popup row with that title. */
	static void pick(String title) {
		// An unknown title gives index -1, and the click on the missing child then throws.
		popupRows().getChildAt(popup().indexOf(title)).performClick();
	}
}
