/*
 * Tests the buyer-side scan payment end to end. sellerCode draws the seller's QR bitmap for an
 * amount. The test then logs the buyer in, taps pay on BuyMainPage, hands the bitmap to
 * CaptureActivity through setLensFrame, and returns the capture result to BuyMainPage, which
 * starts PayActivity. Paying fetches a tn and starts the UnionPay plugin for a result.
 * answerPlugin runs the plugin and returns its reply to the pay screen, and resultThenRecord reads
 * PayResult plus the purchase record it opens.
 */
package com.evrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.evrirel.list.buy_record;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPPayPluginActivity;
import com.zxing.activity.CaptureActivity;


/** The buyer scans the seller's code from BuyMainPage's pay button and pays. */
@RunWith(RobolectricTestRunner.class)
public class ScanPayTest {
	/**
	 * The buyer who logs in; PayActivity receives this number as BuyerId.
	 */
	static final String BUYER = "13800000001";

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		// setLensFrame is static, so without this one test's picture would carry into the next
		// capture.
		CaptureActivity.setLensFrame(null);
	}

	/** The seller's code for that amount, as CreateSellCode shows it. */
	private static Bitmap sellerCode(String amount) {
		// This logs the seller in, so the test's buyer login has to come after this call.
		Activity code = Robolectric.buildActivity(CreateSellCode.class, SellerTest.openFromSellerHome(R.id.btnCreateQrCode)).setup().get();
		((EditText) code.findViewById(R.id.etQrPayAmount)).setText(amount);
		code.findViewById(R.id.btnCreateQrCode).performClick();
		return ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
	}

	/** The pay plugin stand-in answers; its result goes back to the screen that started it. */
	static Intent answerPlugin(Activity payScreen, IntentForResult plugin) {
		// Building the plugin's activity runs it with the request's intent, tn included.
		Activity stand = Robolectric.buildActivity(UPPayPluginActivity.class, plugin.intent).setup().get();
		// The plugin answers later, so the test waits for it to finish before reading its result
		// code and intent.
		TestSupport.waitFor("the plugin's answer", stand::isFinishing);
		// The reply goes back to the pay screen as an activity result, and the PayResult intent
		// that screen then starts is returned. The tests answer the same request twice this way.
		shadowOf(payScreen).receiveResult(plugin.intent, shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
		return shadowOf(payScreen).getNextStartedActivity();
	}

	/** The pay result screen's text, then the purchase record that its button opens, as the user reads them. */
	static String resultThenRecord(Intent result) {
		Activity screen = Robolectric.buildActivity(PayResult.class, result).setup().get();
		String text = TestSupport.screenText(screen);
		// The record intent is taken straight after the click with no wait, so the result screen
		// starts buy_record on the click itself.
		screen.findViewById(R.id.btnPayMoney).performClick();
		Activity record = Robolectric.buildActivity(buy_record.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView list = record.findViewById(R.id.techan_xListView);
		// Header and footer alone count 2, so a count above 2 means the record's rows have
		// arrived.
		TestSupport.waitFor("the purchase record", () -> list.getCount() > 2);
		return text + TestSupport.screenText(record);
	}

	@Test
	public void scanShowsShopAndAmountAndPaysThroughUnionPay() {
		Bitmap code = sellerCode("25");
		Intent buyerHome = TestSupport.logIn(BUYER, "123456");
		assertEquals(BuyMainPage.class.getName(), buyerHome.getComponent().getClassName());
		BuyMainPage home = Robolectric.buildActivity(BuyMainPage.class, buyerHome).setup().get();
		home.findViewById(R.id.btnMainPay).performClick();
		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), camera.intent.getComponent().getClassName());
		// Set after the pay tap and before CaptureActivity is built, so the capture's setup reads
		// this bitmap.
		CaptureActivity.setLensFrame(code);
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, camera.intent).setup().get();
		// The capture activity has finished with its result during setup, and that result is
		// handed back to the home screen as the scan.
		shadowOf(home).receiveResult(camera.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		Intent payIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
		assertEquals(BUYER, payIntent.getStringExtra("BuyerId"));

		Activity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
		// The scanned code carries the shop name and the amount 25, both shown before paying.
		assertTrue(TestSupport.screenText(pay).contains("老城火锅(金水店)\n金额（元）\n25\n"));
		// Drops anything PayActivity started during setup, so the wait below sees only the plugin
		// request.
		shadowOf(pay).clearNextStartedActivities();
		pay.findViewById(R.id.btnPay).performClick();
		TestSupport.waitFor("the order's tn", () -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		IntentForResult plugin = shadowOf(pay).getNextStartedActivityForResult();
		assertFalse(plugin.intent.getStringExtra("tn").isEmpty());   // the server's tn for the order
		// Field 6 of PayInfo's semicolon fields is the order number that the record shows.
		String orderNo = "订单号:" + payIntent.getStringExtra("PayInfo").split(";")[6];

		Intent unpaid = answerPlugin(pay, plugin);
		assertEquals(PayResult.class.getName(), unpaid.getComponent().getClassName());
		assertEquals("-1", unpaid.getStringExtra("PayResult"));
		assertEquals(payIntent.getStringExtra("PayInfo"), unpaid.getStringExtra("OrderInfo"));
		String screens = resultThenRecord(unpaid);
		assertTrue(screens.contains("支付失败"));
		// An unpaid order does not show in the purchase record.
		assertFalse(screens.contains(orderNo));   // not paid: not a purchase

		// From here the plugin answers with success, and the same request is answered again.
		UPPayAssistEx.setTestAnswer("success");
		Intent paid = answerPlugin(pay, plugin);
		assertEquals("0", paid.getStringExtra("PayResult"));
		screens = resultThenRecord(paid);
		assertTrue(screens.contains("支付成功"));
		assertTrue(screens, screens.contains(orderNo + "\n"));
	}

	@Test
	public void webPayLinkCarriesTheSplitOrIsNotMade() throws Exception {
		GetHtmlResult html = new GetHtmlResult();
		// With the percentage argument "1", the link's split includes merchant 8101000001. With ""
		// in that place, no link is made and the empty string comes back.
		assertTrue(html.PayMoney("", "", 25f, "1", "20240501120000", "0.6", "8101000001", "1", "0").contains("|8101000001:"));
		assertEquals("", html.PayMoney("", "", 25f, "1", "20240501120000", "0.6", "8101000001", "", "0"));   // no percentage
	}

	@Test
	public void scanWithoutLoginGoesToLogin() {
		// Built with no login in this test, so tapping pay sends the user to the login screen
		// instead of the camera.
		BuyMainPage home = Robolectric.buildActivity(BuyMainPage.class).setup().get();
		home.findViewById(R.id.btnMainPay).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
