/*
 * Opens NearConsumer the way the personal center does, with a user id and a position in its
 * extras, and checks what the server sends back for that spot. Near one point the list fills with
 * two consumers between its header and footer rows, and tapping one opens NearShop for that
 * consumer. Far away, a toast says nobody is near and pulling down adds nothing.
 */
package com.evrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


/** Consumers near the position, as the personal center opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class NearConsumerTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
		// Set before each test because open copies it into the intent's UserId extra.
		CommonHelper.UserId = "13800000001";
	}

	/**
	 * Takes latitude first, while the extras are put longitude first. The screen reads the extras
	 * by key, so their order does not matter.
	 */
	private NearConsumer open(double la, double lo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearConsumer.class);
		intent.putExtra("UserId", CommonHelper.UserId);
		intent.putExtra("lo", lo);
		intent.putExtra("la", la);
		return Robolectric.buildActivity(NearConsumer.class, intent).setup().get();
	}

	@Test
	public void listsNearConsumersAndRowOpensTheirShops() {
		NearConsumer activity = open(34.7466, 113.6253);
		XListView list = activity.findViewById(R.id.near_xListView);
		// Header and footer alone give a count of 2, so a count above 2 means the server's rows
		// have arrived.
		TestSupport.waitFor("consumers", () -> list.getCount() > 2);
		String screen = TestSupport.screenText(activity);
		assertEquals(4, list.getCount());   // header, 李四, 王芳, footer (赵六 is in 开封)
		// Each row reads the name, the place the consumer has been, and a whole distance in
		// metres. 李四 is listed before 王芳.
		assertTrue(screen.matches("(?s).*李四\n去过：\n[^\n]+\n距离\\(米\\)：\n\\d+\n王芳\n.*"));
		ImageView pic = list.getChildAt(1).findViewById(R.id.img);
		assertEquals(R.drawable.man, shadowOf(pic.getDrawable()).getCreatedFromResId());

		// Position 1 is the first row after the header, which is 李四's.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent shops = shadowOf(activity).getNextStartedActivity();
		assertEquals(NearShop.class.getName(), shops.getComponent().getClassName());
		assertEquals("13800000003", shops.getStringExtra("UserId"));
		assertEquals(1, shops.getIntExtra("type", -1));
		// The latitude passed on to NearShop is the same 34.7466 that was given to open.
		assertEquals(34.7466, shops.getDoubleExtra("la", 0), 1e-9);   // its shops nearest first
	}

	@Test
	public void noneNearSaysSo() {
		NearConsumer activity = open(39.9042, 116.4074);   // 北京
		TestSupport.waitFor("reply", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("附近还没有消费者！", ShadowToast.getTextOfLatestToast());
		XListView list = activity.findViewById(R.id.near_xListView);
		// Pulls down on a list with no rows. After the looper idles for two seconds, the count is
		// still only header and footer.
		TestSupport.pullDown(list);   // nothing to refresh
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, list.getCount());   // header and footer
	}
}
