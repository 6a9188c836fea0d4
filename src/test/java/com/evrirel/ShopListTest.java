/*
 * Opens NearShop with the extras that each calling screen uses, and checks the names listed, the
 * title, the toasts for empty replies and the industry, province, city and county popups. setUp
 * resets the server and places the device at Browse's position, which fromHome also passes as la
 * and lo. open() clears the last toast, builds the screen and waits until an adapter is set or a
 * toast appears, since a reply may bring only a toast. The screen and list fields it fills are
 * what title() and the later steps of a test read.
 */
package com.evrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The shop lists (NearShop), started with the extras that BuyMainPage, NearConsumer and PersonalCenter give. */
@RunWith(RobolectricTestRunner.class)
public class ShopListTest {
	/**
	 * Replaced by every open(), so the title and the list read afterwards always belong to the
	 * latest screen.
	 */
	private NearShop screen;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.startServer();
		Browse.placeDevice();
	}

	/** Opens the list as BuyMainPage's grid and area popup do. */
	private Intent fromHome(int type) {
		// UserId and addr are empty, as for a visitor; type picks the query, 0 by industry and 2
		// by area in these tests.
		return new Intent(RuntimeEnvironment.getApplication(), NearShop.class).putExtra("UserId", "").putExtra("type", type)
				.putExtra("la", Browse.LA).putExtra("lo", Browse.LO).putExtra("addr", "");
	}

	private List<String> open(Intent intent) {
		// Without this, the toast from an earlier open in the same test would end the wait at
		// once.
		ShadowToast.reset();
		screen = Robolectric.buildActivity(NearShop.class, intent).setup().get();
		list = screen.findViewById(R.id.near_xListView);
		TestSupport.waitFor("the reply", () -> list.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
		return Browse.names(list);
	}

	private String title() {
		return ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString();
	}

	@Test
	public void industryNearThePositionAndARowOpensTheDetail() {
		assertEquals(Arrays.asList("老城火锅(金水店)", "好味面馆(纬五路老字号店)", "豫菜馆", "蜀香火锅", "海鲜火锅城", "川味小厨", "老街烧烤", "开封灌汤包子"),
				open(fromHome(0).putExtra("kind", 1).putExtra("subtype", 1)));
		assertEquals("附近", title());
		assertTrue(TestSupport.screenText(screen).contains("老城火锅(金水店)\n  会员8.5折\n积分5%\n郑州市金水区花园路12号"));
		assertEquals("3", Browse.tapShop(screen, list, 2));
	}

	@Test
	public void smallClassAreaAndRegularShops() {
		assertEquals(Arrays.asList("老城火锅(金水店)", "蜀香火锅", "海鲜火锅城"), open(fromHome(0).putExtra("kind", 7).putExtra("subtype", 2)));
		assertEquals(Arrays.asList("豫菜馆", "星光KTV", "健身会所"), open(fromHome(2).putExtra("areaId", 30)));
		assertEquals("附近商家", title());
		// Type 1 lists the shops that this user bought at, and needs no position extras, unlike
		// fromHome.
		Intent regular = new Intent(RuntimeEnvironment.getApplication(), NearShop.class).putExtra("UserId", "13800000001").putExtra("type", 1);
		assertEquals(8, open(regular).size());   // the eight shops 13800000001 bought at
		assertTrue(Browse.names(list).containsAll(Arrays.asList("老城火锅(金水店)", "如家酒店(金水店)", "欢乐KTV", "蜀香火锅")));
		assertEquals("常去商家", title());
	}

	@Test
	public void popupsAndNearRefetch() {
		open(fromHome(0));
		// The area popups read the private lstArea, which the wait in open() does not cover, so it
		// is waited for separately.
		TestSupport.waitFor("the areas", () -> !((List<?>) ReflectionHelpers.getField(screen, "lstArea")).isEmpty());
		screen.findViewById(R.id.near_Industry).performClick();
		assertEquals(Arrays.asList("餐饮", "娱乐", "购物", "其他"), Browse.popup());
		Browse.pick("娱乐");   // 娱乐 in the default county 金水区
		// Passing the current adapter lets the wait end only once the list has been given a
		// different adapter by the new query.
		Browse.waitForNewList(list, list.getAdapter());
		assertEquals(Arrays.asList("欢乐KTV", "足道养生馆"), Browse.names(list));

		screen.findViewById(R.id.near_Province).performClick();
		assertEquals(Arrays.asList("河南省"), Browse.popup());
		Browse.pick("河南省");
		screen.findViewById(R.id.near_City).performClick();
		assertEquals(Arrays.asList("郑州市", "开封市"), Browse.popup());
		Browse.pick("郑州市");
		screen.findViewById(R.id.near_County).performClick();
		assertEquals(Arrays.asList("金水区", "二七区", "中原区", "管城回族区", "惠济区"), Browse.popup());
		// The province and city picks are followed straight by the next popup; the county pick is
		// the one the list is waited on.
		Browse.pick("二七区");
		Browse.waitForNewList(list, list.getAdapter());
		assertEquals(Arrays.asList("星光KTV"), Browse.names(list));
		// The filter bar then shows the chosen industry, province, city and county in that order,
		// followed by the near button.
		assertTrue(TestSupport.screenText(screen).contains("娱乐\n河南省\n郑州市\n二七区\n附近"));

		screen.findViewById(R.id.near_Industry).performClick();
		Browse.pick("购物");   // none in 二七区: the toast over an empty list that still draws
		TestSupport.waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("对不起，没有符合你所查询的商家!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Browse.names(list).size());
		// A 320 by 470 bitmap is enough to make the empty list draw without throwing.
		list.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));

		screen.findViewById(R.id.near).performClick();   // every shop near the position again
		Browse.waitForNewList(list, list.getAdapter());
		// Ten shops, with 便民超市 first, once the near button drops the industry and county filters.
		assertEquals(10, Browse.names(list).size());
		assertEquals("便民超市", Browse.names(list).get(0));
	}

	@Test
	public void emptyRepliesToastPerType() {
		// Each list type has its own empty-reply toast, so each open checks its own message.
		open(new Intent(RuntimeEnvironment.getApplication(), NearShop.class).putExtra("UserId", "13800000002").putExtra("type", 1));
		assertEquals("对不起，您最近没有经常光顾的店!", ShadowToast.getTextOfLatestToast());
		open(new Intent(RuntimeEnvironment.getApplication(), NearShop.class).putExtra("UserId", "13800000001").putExtra("type", 4));
		assertEquals("对不起，您没有收藏商家!", ShadowToast.getTextOfLatestToast());
		assertEquals("我的收藏", title());
		TestSupport.pullDown(list);   // nothing to refresh
		Browse.later();
		assertEquals(0, Browse.names(list).size());
		open(fromHome(2).putExtra("areaId", 41));   // 开封 鼓楼区 has no shop
		assertEquals("对不起，没有符合你所查询的商家!", ShadowToast.getTextOfLatestToast());
	}
}
