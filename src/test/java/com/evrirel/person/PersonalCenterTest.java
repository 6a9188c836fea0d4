/*
 * Checks PersonalCenter for three users: a member reached through a real login and the buyer home,
 * a non-member, and a logged-out visitor. open() only sets CommonHelper.UserId before building the
 * screen. openFromHome instead logs in, so the center's intent carries whatever BuyMainPage
 * passes, including the device position. tap() finds a grid row by its label, clicks it and
 * returns the next started intent, from which a test checks the target class and extras. Rows
 * whose screen starts only after a reply return null and are followed by a wait on the shadow
 * activity.
 */
package com.evrirel.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.evrirel.Browse;
import com.evrirel.BuyMainPage;
import com.evrirel.CommonHelper;
import com.evrirel.InsuranceMenu;
import com.evrirel.InsuranceRecord;
import com.evrirel.MainActivity;
import com.evrirel.ModifyPassword;
import com.evrirel.NearConsumer;
import com.evrirel.NearShop;
import com.evrirel.OpenXfb;
import com.evrirel.OpenXfbSuccess;
import com.evrirel.R;
import com.evrirel.TestSupport;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


/** The personal center, as BuyMainPage opens it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
	private PersonalCenter activity;

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private void open(String user) {
		CommonHelper.UserId = user;   // as the login sets it
		activity = Robolectric.buildActivity(PersonalCenter.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalCenter.class)).setup().get();
	}

	/** Logs in as a buyer at the device's position and opens the center from the buyer home. */
	private void openFromHome(String user) {
		Browse.placeDevice();
		// BuyMainPage is built from the intent the login screen started, so it gets the same
		// extras as after a real login.
		BuyMainPage home = Robolectric.buildActivity(BuyMainPage.class, TestSupport.logIn(user, "123456")).setup().get();
		home.findViewById(R.id.btnPersonCenter).performClick();
		activity = Robolectric.buildActivity(PersonalCenter.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** Taps the menu row with that label; returns the screen it started, or null. */
	private Intent tap(int label) {
		GridView grid = activity.findViewById(R.id.gridview);
		String text = activity.getString(label);
		for (int i = 0; i < grid.getCount(); i++) {
			// Rows are matched on the ItemText entry of each adapter item; if no label matches,
			// the AssertionError below fails the test.
			if (text.equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("ItemText"))) {
				// getChildAt counts only the views on screen, hence the shift by the first visible
				// position.
				grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
				// Taking the intent removes it, so each tap sees only what it started itself.
				return shadowOf(activity).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void memberSeesScoresAndRowsOpenTheirScreens() {
		openFromHome("13800000001");
		TextView total = activity.findViewById(R.id.tvTotalScore);
		// The scores come from a reply, so an empty total means it has not arrived yet.
		TestSupport.waitFor("scores", () -> total.getText().length() > 0);
		String screen = TestSupport.screenText(activity);
		assertTrue(screen.contains("用户名:13800000001\n总积分：500\n"));
		assertTrue(screen.matches("(?s).*\n昨日积分：\\d+\n.*"));

		Intent near = tap(R.string.near_consumers);
		assertOpens(NearConsumer.class, near);
		assertEquals("13800000001", near.getStringExtra("UserId"));
		// The position passed on to NearConsumer must match within 1e-9, so it has to arrive
		// unrounded.
		assertEquals(34.7466, near.getDoubleExtra("la", 0), 1e-9);
		assertEquals(113.6253, near.getDoubleExtra("lo", 0), 1e-9);
		assertEquals("13800000001", tap(R.string.shop_record).getStringExtra("UserId"));
		Intent fav = tap(R.string.favoriate);
		assertOpens(NearShop.class, fav);
		assertEquals(4, fav.getIntExtra("type", -1));
		activity.getSharedPreferences("Favoriate", Context.MODE_PRIVATE).edit().putString("favId13", "13").commit();   // as ShopDetail keeps it
		NearShop favourites = Robolectric.buildActivity(NearShop.class, fav).setup().get();
		TestSupport.waitFor("the favourites", () -> TestSupport.screenText(favourites).contains("便民超市"));
		// The favourite row shows name, address, phone and a distance of 64 metres from the
		// device's position.
		assertTrue(TestSupport.screenText(favourites).contains("便民超市\n郑州市金水区花园路8号\n电话:0371-65550013\n64\n米"));
		assertOpens(InsuranceMenu.class, tap(R.string.insurance_exchange));
		assertOpens(InsuranceRecord.class, tap(R.string.insurance_record));
		assertOpens(ModifyPassword.class, tap(R.string.modify_password));
		// These rows start no screen, so tap returns null.
		assertNull(tap(R.string.day_push));
		assertNull(tap(R.string.clear_cache));

		// The membership row starts its screen only after a reply; a member then gets
		// OpenXfbSuccess filled with the seeded personal details.
		assertNull(tap(R.string.open_xfb));
		ShadowActivity shadow = shadowOf(activity);
		TestSupport.waitFor("membership", () -> shadow.peekNextStartedActivity() != null);
		Intent open = shadow.getNextStartedActivity();
		assertOpens(OpenXfbSuccess.class, open);
		assertEquals("张三", open.getStringExtra("name"));
		assertEquals("41010519900307123X", open.getStringExtra("sfz"));
		assertEquals("13800000001", open.getStringExtra("tel"));
		assertEquals("zhangsan@example.com", open.getStringExtra("email"));

		// Logging out empties the static UserId and finishes the center.
		assertNull(tap(R.string.exit_login));
		assertEquals("", CommonHelper.UserId);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nonMemberOpensMembershipForm() {
		open("13800000002");
		ShadowActivity shadow = shadowOf(activity);
		// For a non-member the same row leads to the OpenXfb form instead.
		tap(R.string.open_xfb);
		TestSupport.waitFor("membership", () -> shadow.peekNextStartedActivity() != null);
		assertOpens(OpenXfb.class, shadow.getNextStartedActivity());
	}

	@Test
	public void loggedOutLoginTextAndEveryRowOpenLogin() {
		// An empty UserId is the logged-out state that startServer also leaves.
		open("");
		TextView login = activity.findViewById(R.id.tvLogin);
		assertEquals("点击登录", login.getText().toString());
		login.performClick();
		assertOpens(MainActivity.class, shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
		// Each listed row must send a logged-out user to MainActivity; because tap removes the
		// intent it returns, every iteration checks its own.
		for (int row : new int[] {R.string.near_consumers, R.string.shop_record, R.string.favoriate, R.string.insurance_exchange,
				R.string.insurance_record, R.string.open_xfb, R.string.modify_password}) {
			assertOpens(MainActivity.class, tap(row));
		}
	}
}
