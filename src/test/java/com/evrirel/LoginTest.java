/*
 * Each test starts the server and drives MainActivity through TestSupport.logIn, checking which
 * home the login opens and what it passes on. Buyers reach BuyMainPage with the position and user
 * class 1, and sellers reach CreateOrderActivity with class 2. Refused logins show alerts and
 * leave CommonHelper.UserId empty, and the checked boxes save the user and password for the next
 * start.
 */
package com.evrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evrirel.obj.LoginResult;
import com.zxing.activity.CreateOrderActivity;

/** Log in on the launcher screen against the backend's replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private static MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void buyerReachesHomeWithThePosition() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(34.7466);
		here.setLongitude(113.6253);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation delivers the fix to location listeners, unlike placeDevice, which only
		// sets the last known location.
		shadowOf(lm).simulateLocation(here);

		Intent next = TestSupport.logIn(open(), "13800000001", "123456");
		assertEquals(BuyMainPage.class.getName(), next.getComponent().getClassName());
		// The position reaches the home as the la and lo extras.
		assertEquals(34.7466, next.getDoubleExtra("la", 0), 1e-9);
		assertEquals(113.6253, next.getDoubleExtra("lo", 0), 1e-9);
		assertEquals("1", ((LoginResult) next.getSerializableExtra("loginUser")).getUserClass());
		// A successful login stores the user id in the shared static field.
		assertEquals("13800000001", CommonHelper.UserId);
	}

	@Test
	public void browsingWithoutLoginListsTheNearestShopAtItsDistance() {
		Browse.placeDevice();
		MainActivity login = open();
		shadowOf(Looper.getMainLooper()).idle();   // the position arrives
		// btnLeft browses without logging in; the intent it starts opens the buyer home.
		login.findViewById(R.id.btnLeft).performClick();
		BuyMainPage home = Robolectric.buildActivity(BuyMainPage.class, shadowOf(login).getNextStartedActivity()).setup().get();
		Browse.waitForNewList(home.findViewById(R.id.near_xListView), null);
		assertTrue(TestSupport.screenText(home).contains("便民超市\n郑州市金水区花园路8号\n电话:0371-65550013\n64\n米"));
	}

	@Test
	public void sellerReachesSellerHome() {
		Intent next = TestSupport.logIn(open(), "13900000001", "123456");
		assertEquals(CreateOrderActivity.class.getName(), next.getComponent().getClassName());
		LoginResult seller = (LoginResult) next.getSerializableExtra("loginUser");
		assertEquals("2", seller.getUserClass());
		// A seller's LoginResult carries its community code.
		assertEquals("8101000001", seller.getSubCommCode());
	}

	@Test
	public void refusedLoginsShowTheirAlerts() {
		MainActivity activity = open();
		// The same activity is reused, and each alert is awaited before the next attempt.
		TestSupport.logIn(activity, "", "123456");
		assertEquals("请输入用户名！", TestSupport.waitForAlert());
		TestSupport.logIn(activity, "13800000001", "654321");
		assertEquals("用户名或者密码错误！", TestSupport.waitForAlert());
		TestSupport.logIn(activity, "13700000001", "123456");
		assertEquals("未审核！", TestSupport.waitForAlert());
		// Still empty, because none of the refused attempts set the user.
		assertEquals("", CommonHelper.UserId);
	}

	@Test
	public void rememberedUserAndPasswordRefillTheNextStart() {
		MainActivity activity = open();
		((CheckBox) activity.findViewById(R.id.chkUser)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.chkPwd)).setChecked(true);
		// Both boxes are checked before the login, so the next MainActivity refills both fields.
		TestSupport.logIn(activity, "13800000002", "123456");

		// A fresh activity reads the saved values when it starts.
		MainActivity again = open();
		assertEquals("13800000002", ((EditText) again.findViewById(R.id.edtUser)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.edtPwd)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.chkPwd)).isChecked());
	}
}
