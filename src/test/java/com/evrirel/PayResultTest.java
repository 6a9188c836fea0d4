/*
 * Checks PayResult against a fixed OrderInfo and checks the WebViewActivity that opens it. result
 * builds the screen from the order string, a PayResult code and PayType 0, and picture reads back
 * which drawable the result image was made from. The first test compares a paid ("0") and a failed
 * ("-1") screen and follows the paid screen's button to the purchase record. The second test
 * drives the web view's client and its JavaScript handler. Only a result page coming from the
 * loaded url, with a result tag, opens PayResult.
 */
package com.evrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evrirel.list.buy_record;

/** The pay result screen and the web pay page that opens it. */
@RunWith(RobolectricTestRunner.class)
public class PayResultTest {
	/**
	 * Fields are separated by semicolons, and the string ends with one. Counting from 0, field 3
	 * is the amount 25, field 5 the shop name, and field 6 what the screen shows as both order and
	 * serial number.
	 */
	static final String ORDER = "xiaofeibao;13900000001;8101000001;25;0.6;老城火锅(金水店);1390000000120240501120000;20240501120000;";

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private static Activity result(String code) {
		Intent intent = new Intent().putExtra("OrderInfo", ORDER).putExtra("PayResult", code).putExtra("PayType", 0);
		return Robolectric.buildActivity(PayResult.class, intent).setup().get();
	}

	private static int picture(Activity screen) {
		// The result picture is set as the image's background, not its drawable, so the resource
		// id is read from there.
		return shadowOf(((ImageView) screen.findViewById(R.id.imgViewPayResult)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void resultShowsOrderAndLookAndOpensPurchaseRecord() {
		// Logs in first, so the paid screen's button passes 13800000001 on as the UserId.
		TestSupport.logIn("13800000001", "123456");
		Activity paid = result("0");
		assertTrue(TestSupport.screenText(paid).contains(
				"支付成功\n订单号：1390000000120240501120000\n流水号：1390000000120240501120000\n金额：25元(RMB)\n"));
		assertEquals(R.drawable.pay_success, picture(paid));
		assertEquals(paid.getColor(R.color.color_light_green), ((TextView) paid.findViewById(R.id.tvPayResult)).getCurrentTextColor());

		Activity failed = result("-1");
		TextView failText = (TextView) failed.findViewById(R.id.tvPayResult);
		assertEquals("支付失败", failText.getText().toString());
		assertEquals(failed.getColor(R.color.red), failText.getCurrentTextColor());
		assertEquals(R.drawable.pay_fail, picture(failed));

		// btnPayMoney on this screen opens the purchase record and also finishes the result
		// screen.
		paid.findViewById(R.id.btnPayMoney).performClick();
		Intent record = shadowOf(paid).getNextStartedActivity();
		assertEquals(buy_record.class.getName(), record.getComponent().getClassName());
		assertEquals("13800000001", record.getStringExtra("UserId"));
		assertTrue(paid.isFinishing());
	}

	@Test
	public void webPayPageLoadsUrlAndOpensResultFromPageHtml() {
		String url = "http://www.shop-host.example/XFB_MERCHANTURL.aspx";
		// Each entry pairs the HTML the handler receives with the PayResult code expected: 0000 in
		// the result tag gives "0", and 0001 gives "-1".
		String[][] pages = {{"<head></head><body><result>0000</result></body>", "0"}, {"<body><result>0001</result></body>", "-1"}};
		for (String[] page : pages) {
			Intent intent = new Intent().putExtra("url", url).putExtra("OrderInfo", ORDER).putExtra("PayType", 1);
			Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
			WebView view = (WebView) shadowOf(web).getContentView();
			assertEquals(url, shadowOf(view).getLastLoadedUrl());
			WebViewActivity.Handler script = (WebViewActivity.Handler) shadowOf(view).getJavascriptInterface("handler");
			// A page from another url finishes first. HTML handed over after it starts nothing,
			// even though it holds a 0000 result.
			shadowOf(view).getWebViewClient().onPageFinished(view, "http://pay.other.example/result");
			script.show("<body><result>0000</result></body>");   // a page from elsewhere tells no result
			assertNull(shadowOf(web).getNextStartedActivity());
			// After the merchant url finishes, HTML without a result tag still starts nothing.
			// Only the page with the tag opens PayResult.
			shadowOf(view).getWebViewClient().onPageFinished(view, url);
			script.show("<body>正在支付</body>");
			assertNull(shadowOf(web).getNextStartedActivity());
			script.show(page[0]);
			Intent result = shadowOf(web).getNextStartedActivity();
			assertEquals(PayResult.class.getName(), result.getComponent().getClassName());
			// The order string and PayType 1 given to the web screen pass through unchanged, and
			// the web screen finishes.
			assertEquals(page[1], result.getStringExtra("PayResult"));
			assertEquals(ORDER, result.getStringExtra("OrderInfo"));
			assertEquals(1, result.getIntExtra("PayType", 0));
			assertTrue(web.isFinishing());
		}
	}
}
