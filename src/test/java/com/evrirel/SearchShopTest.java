/*
 * Searches shops by name from SearchShop, after Browse.placeDevice has set the device position.
 * setUp builds the screen and idles the main looper, so the position is delivered before any
 * search. search types the name and taps the button. A partial name lists the matching shops in
 * server order, and a row opens its detail. A blank or unknown name only gets a toast.
 */
package com.evrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Searching shops by name (SearchShop, opened from the buyer home's search box) near the device's position. */
@RunWith(RobolectricTestRunner.class)
public class SearchShopTest {
	private SearchShop screen;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.startServer();
		Browse.placeDevice();
		screen = Robolectric.buildActivity(SearchShop.class).setup().get();
		// Without this idle, a search could run before the screen has a position.
		shadowOf(Looper.getMainLooper()).idle();   // the position arrives
		list = screen.findViewById(R.id.xListView);
	}

	private void search(String name) {
		((EditText) screen.findViewById(R.id.etFind)).setText(name);
		screen.findViewById(R.id.btnSearch).performClick();
	}

	@Test
	public void partOfANameListsTheMatchesAndARowOpensTheDetail() {
		search("火锅");
		Browse.waitForNewList(list, null);
		assertEquals(Arrays.asList("老城火锅(金水店)", "蜀香火锅", "海鲜火锅城"), Browse.names(list));
		assertTrue(TestSupport.screenText(screen).contains("老城火锅(金水店)\n  会员8.5折\n积分5%\n郑州市金水区花园路12号\n电话:0371-65550001\n78\n米"));
		// Tapping the row at index 2 yields the shop id "7".
		assertEquals("7", Browse.tapShop(screen, list, 2));
	}

	@Test
	public void emptyOrUnknownNameToasts() {
		// Spaces alone count as empty and are rejected at once, with no wait.
		search("  ");
		assertEquals("请输入要查找的商家名称！", ShadowToast.getTextOfLatestToast());
		// Reset so that the wait below sees only the server's reply.
		ShadowToast.reset();
		search("没有这家店");
		TestSupport.waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("对不起，没有符合你所查询的商家!", ShadowToast.getTextOfLatestToast());
		// When nothing matches, the list is never given an adapter.
		assertNull(list.getAdapter());
	}
}
