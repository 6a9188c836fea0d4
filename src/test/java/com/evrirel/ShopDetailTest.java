/*
 * Drives ShopDetail and ShopMap under Robolectric against the server that TestSupport.startServer
 * resets, building each screen from an intent that carries a shopId extra. open() waits for three
 * things: the recommendations adapter to be set, the private fDetailShown flag to be true, and the
 * map to hold a marker. Only then are the screen's texts, pictures, marker and recommended rows
 * complete. The tests then press buttons and check the intents started, the toasts shown, the
 * favourite button's background and the share request left in WXAPIStandIn.lastRequest, which
 * setUp clears so each test sees only its own.
 */
package com.evrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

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

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/** A shop's detail (ShopDetail, opened from a list row with its shopId) and its map (ShopMap). */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {
	/**
	 * Runs before every test, so each starts from the seed data with no request recorded by an
	 * earlier share click.
	 */
	@Before
	public void setUp() {
		TestSupport.startServer();
		WXAPIStandIn.clearLastRequest();
	}

	/**
	 * Both screens are opened here with only the shopId extra and no position extras.
	 */
	private static Intent forShop(Class<?> screen, String shopId) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("shopId", shopId);
	}

	private static ShopDetail open(String shopId) {
		// setup() takes the activity through create, start and resume, so its fetches are already
		// under way when the wait below starts.
		ShopDetail detail = Robolectric.buildActivity(ShopDetail.class, forShop(ShopDetail.class, shopId)).setup().get();
		ListView recommended = detail.findViewById(R.id.near_xListView);
		BaiduMap map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
		// the detail is fetched twice (a task and a thread): the task's shows
		TestSupport.waitFor("the shop and its recommendations", () -> recommended.getAdapter() != null
				&& (boolean) ReflectionHelpers.getField(detail, "fDetailShown") && !map.getMarkers().isEmpty());
		return detail;
	}

	/**
	 * Waits for the first marker because markers appear only after the reply is handled; then the
	 * camera target and every marker must equal the point exactly.
	 */
	private static void assertMarkerAt(MapView map, LatLng at) {
		BaiduMap m = map.getMap();
		TestSupport.waitFor("the marker", () -> !m.getMarkers().isEmpty());
		assertEquals(at, m.getMapStatus().target);
		for (Marker marker : m.getMarkers()) {
			assertEquals(at, marker.getPosition());
		}
	}

	@Test
	public void showsTheShopItsPicturesMapAndRecommendations() {
		ShopDetail detail = open("1");
		detail.runnableUi.run();   // the thread's copy of the detail arriving after the task's changes nothing
		String screen = TestSupport.screenText(detail);
		assertTrue(screen, screen.contains("老城火锅(金水店)\n郑州市金水区花园路12号\n全场菜品8.5折，周末加送饮料\n会员8.5折\n积分5%\n"));
		// Shop 1's seed data gives three product pictures; shop 2 has none, which the third test
		// checks by the collapsed gallery.
		assertEquals(3, ((Gallery) detail.findViewById(R.id.goods_gallery)).getAdapter().getCount());
		ImageView picture = detail.findViewById(R.id.img);
		TestSupport.waitFor("the shop's picture", () -> picture.getDrawable() != null);
		assertMarkerAt(detail.findViewById(R.id.bmapView), new LatLng(34.7470, 113.6260));

		ListView recommended = detail.findViewById(R.id.near_xListView);   // the other 餐饮 shops, 5 a page
		List<String> firstPage = Arrays.asList("好味面馆(纬五路老字号店)", "蜀香火锅", "豫菜馆", "海鲜火锅城", "川味小厨");
		assertEquals(firstPage, Browse.names(recommended));
		// The footer's more row asks for the next page of five; Browse.later lets it arrive, so
		// rows 5 and 6 then hold the next two shops.
		Browse.more(recommended).performClick();
		Browse.later();
		assertEquals(Arrays.asList("老街烧烤", "开封灌汤包子"), Browse.names(recommended).subList(5, 7));
		// A tapped recommendation starts another ShopDetail, and only the shopId extra it passes
		// is compared.
		recommended.performItemClick(null, 1, 1);
		assertEquals("2", shadowOf(detail).getNextStartedActivity().getStringExtra("shopId"));
	}

	@Test
	public void unknownShopHasNoPhoneAndNothingToRefresh() {
		// Shop 999 has no detail to deliver, so open()'s wait would never end; the test waits for
		// the toast the reply produces instead.
		ShopDetail detail = Robolectric.buildActivity(ShopDetail.class, forShop(ShopDetail.class, "999")).setup().get();
		TestSupport.waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
		// With no phone number loaded, the dial button shows a toast and starts no dial intent.
		detail.findViewById(R.id.btnDial).performClick();
		assertEquals("没有联系电话！", ShadowToast.getTextOfLatestToast());
		ListView recommended = detail.findViewById(R.id.near_xListView);
		// A pull-down refresh with no shop loaded must leave the recommendations empty once the
		// looper has run.
		TestSupport.pullDown(recommended);
		Browse.later();
		assertEquals(0, Browse.names(recommended).size());
	}

	@Test
	public void dialFavouriteShareAndMap() {
		ShopDetail detail = open("2");   // no product pictures: the gallery collapses
		// The empty gallery is hidden through a layout height of 0, not through visibility.
		assertEquals(0, detail.findViewById(R.id.goods_gallery).getLayoutParams().height);
		assertEquals(0, detail.findViewById(R.id.shopPics).getLayoutParams().height);

		detail.findViewById(R.id.btnDial).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0371-65550002", dial.getDataString());

		detail.findViewById(R.id.btnFavoriate).performClick();
		assertEquals("已收藏本商家！", ShadowToast.getTextOfLatestToast());
		// getCreatedFromResId names the drawable that the background was built from, which shows
		// the favourite state has switched.
		assertEquals(R.drawable.favoriate_on, shadowOf(detail.findViewById(R.id.btnFavoriate).getBackground()).getCreatedFromResId());
		// Type 4 lists the stored favourites; it is built between the two clicks, while shop 2 is
		// still stored.
		NearShop favourites = Robolectric.buildActivity(NearShop.class, new Intent(detail, NearShop.class).putExtra("type", 4)).setup().get();
		ListView list = favourites.findViewById(R.id.near_xListView);
		Browse.waitForNewList(list, null);
		assertEquals(Arrays.asList("蜀香火锅"), Browse.names(list));
		detail.findViewById(R.id.btnFavoriate).performClick();
		assertEquals("已取消商家收藏！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.favoriate, shadowOf(detail.findViewById(R.id.btnFavoriate).getBackground()).getCreatedFromResId());

		detail.findViewById(R.id.imgShare).performClick();
		SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIStandIn.lastRequest;
		// The shared page carries the city_id and the shop id 2 in its query, and the description
		// is the shop's name.
		assertEquals("http://shop.example/read_shop.aspx?city_id=15&id=2", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
		assertEquals("蜀香火锅", share.message.description);

		detail.findViewById(R.id.btnShopMap).performClick();
		Intent toMap = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShopMap.class.getName(), toMap.getComponent().getClassName());
		// The map is built from the very intent that ShopDetail started, so the extras it passed
		// decide the marker: shop 2's point, not shop 1's.
		ShopMap map = Robolectric.buildActivity(ShopMap.class, toMap).setup().get();
		assertMarkerAt(map.findViewById(R.id.bmapView), new LatLng(34.7502, 113.6301));
	}
}
