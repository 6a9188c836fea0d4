/*
 * Each test starts the local shop server, places the device, logs in as a buyer, builds
 * BuyMainPage from the login's intent and waits for the first shop list. The tests cover the paged
 * list of nearest shops, the grid and area entries that open NearShop with their extras, the
 * search and personal-centre buttons, the back-key toast and the offline case.
 */
package com.evrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.evrirel.person.PersonalCenter;

import server.ShopServer;

/** The buyer home (BuyMainPage), reached by logging in as a buyer at a position among the shops. */
@RunWith(RobolectricTestRunner.class)
public class BuyerHomeTest {
	private BuyMainPage home;
	private ListView list;

	@Before
	public void logIn() {
		TestSupport.startServer();
		Browse.placeDevice();
		// logIn returns the intent that the login would start, so the home gets the same extras as
		// it does in the app.
		home = Robolectric.buildActivity(BuyMainPage.class, TestSupport.logIn("13800000001", "123456")).setup().get();
		list = home.findViewById(R.id.near_xListView);
		// null as the old adapter: any adapter that gets set counts as the first reply.
		Browse.waitForNewList(list, null);
	}

	@Test
	public void nearestShopsTenAPageWithMoreAndRefresh() {
		// The first page holds ten shops, nearest first.
		assertEquals(Arrays.asList("便民超市", "老城火锅(金水店)", "好味面馆(纬五路老字号店)", "金水购物广场", "欢乐KTV", "足道养生馆",
				"豫菜馆", "蜀香火锅", "星光KTV", "如家酒店(金水店)"), Browse.names(list));
		// screenText joins the visible texts with newlines, so a row reads name, address, phone,
		// then the distance and its unit.
		assertTrue(TestSupport.screenText(home).contains("便民超市\n郑州市金水区花园路8号\n电话:0371-65550013\n64\n米"));
		View row = Browse.row(list, 1);   // 老城火锅: member discount, score rate and an offer
		assertEquals("  会员8.5折", ((TextView) row.findViewById(R.id.evDisCount)).getText().toString());
		assertEquals("积分5%", ((TextView) row.findViewById(R.id.evScore)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgDiscount).getVisibility());
		assertEquals(View.INVISIBLE, Browse.row(list, 0).findViewById(R.id.imgDiscount).getVisibility());
		// A long shop name is cut and ends with an ellipsis.
		assertEquals("好味面馆(纬五路...", ((TextView) Browse.row(list, 2).findViewById(R.id.SellerName)).getText().toString());

		// Each tap on more appends a page after the delayed load: 10 rows, then 20, then a third
		// page starting at index 20 after which the footer is hidden.
		Browse.more(list).performClick();
		Browse.later();
		assertEquals(20, Browse.names(list).size());
		assertEquals(View.VISIBLE, Browse.more(list).getVisibility());
		Browse.more(list).performClick();
		Browse.later();
		assertEquals("开封灌汤包子", Browse.names(list).get(20));
		assertEquals(View.GONE, Browse.more(list).getVisibility());

		// A pull-down refresh reloads from the first page, back to 10 rows.
		TestSupport.pullDown(list);
		Browse.later();
		assertEquals(10, Browse.names(list).size());

		// The shop on row 1 opens ShopDetail with shop id 1.
		assertEquals("1", Browse.tapShop(home, list, 1));
	}

	@Test
	public void entriesOpenTheirScreens() {
		GridView grid = home.findViewById(R.id.gridview), sub = home.findViewById(R.id.subgridview);
		// The first five entries go to grid and the last five to sub, each tapped at position i %
		// 5.
		int[][] cells = {{1, 1}, {2, 1}, {3, 1}, {4, 1}, {5, 1}, {1, 2}, {16, 2}, {7, 2}, {19, 2}, {21, 2}};   // kind, subtype
		for (int i = 0; i < cells.length; i++) {
			(i < 5 ? grid : sub).performItemClick(null, i % 5, i % 5);
			Intent shops = shadowOf(home).getNextStartedActivity();
			assertEquals(NearShop.class.getName(), shops.getComponent().getClassName());
			assertEquals(0, shops.getIntExtra("type", -1));
			assertEquals(cells[i][0], shops.getIntExtra("kind", 0));
			assertEquals(cells[i][1], shops.getIntExtra("subtype", 0));
			// Every category entry passes the device latitude on to NearShop.
			assertEquals(Browse.LA, shops.getDoubleExtra("la", 0), 1e-9);
		}

		// The areas arrive asynchronously, and until lstArea fills the popup would have no rows.
		TestSupport.waitFor("the areas", () -> !((List<?>) ReflectionHelpers.getField(home, "lstArea")).isEmpty());
		home.findViewById(R.id.btnArea).performClick();
		assertEquals(Arrays.asList("金水区", "二七区", "中原区", "管城回族区", "惠济区"), Browse.popup());
		Browse.pick("二七区");
		Intent area = shadowOf(home).getNextStartedActivity();
		assertEquals(NearShop.class.getName(), area.getComponent().getClassName());
		assertEquals(2, area.getIntExtra("type", -1));
		// Picking the second area opens NearShop with type 2 and that area's id, 30.
		assertEquals(30, area.getIntExtra("areaId", 0));

		home.findViewById(R.id.etFind).performClick();
		assertEquals(SearchShop.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btnPersonCenter).performClick();
		assertEquals(PersonalCenter.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));   // once only: twice exits
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutNetworkSaysSoAndRefreshKeepsTheEmptyList() {
		// Stops the server so that requests fail, and clears the toasts so the wait sees only the
		// new one.
		ShopServer.stop();
		ShadowToast.reset();
		// Reuses the logged-in intent, so the only difference from the other tests is the missing
		// network.
		BuyMainPage offline = Robolectric.buildActivity(BuyMainPage.class, home.getIntent()).setup().get();
		TestSupport.waitFor("the reply", () -> "请检查网络是否连通！".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.pullDown(offline.findViewById(R.id.near_xListView));
		Browse.later();
		// The failed load and the refresh after it leave no shop rows.
		assertEquals(0, Browse.names(offline.findViewById(R.id.near_xListView)).size());
	}
}
