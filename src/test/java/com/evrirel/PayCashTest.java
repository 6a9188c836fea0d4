/*
 * Walks the seller's cash order. PayCash is reached through the seller home, and its amount and
 * buyer fields are checked first. A valid order makes the screen fetch a tn from the server and
 * start the pay plugin for a result. ScanPayTest.answerPlugin feeds the plugin's answer back,
 * first as a failure and then, after UPPayAssistEx.setTestAnswer, as a success whose order appears
 * in the record PayResult opens. The second test builds the web pay link directly.
 */
package com.evrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.unionpay.UPPayAssistEx;


/** The seller's cash order for a buyer, through the UnionPay stand-in to PayResult. */
@RunWith(RobolectricTestRunner.class)
public class PayCashTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void cashOrderIsCheckedRecordedAndPaid() {
		Activity cash = Robolectric.buildActivity(PayCash.class, SellerTest.openFromSellerHome(R.id.btnPayCash)).setup().get();
		EditText amount = (EditText) cash.findViewById(R.id.etQrPayAmount);
		EditText buyer = (EditText) cash.findViewById(R.id.etBuyUserId);
		// Drops anything PayCash started while being set up, so the null check below sees only
		// what the clicks start.
		shadowOf(cash).clearNextStartedActivities();
		cash.findViewById(R.id.btnPayMoney).performClick();
		assertEquals("付款金额不能为空！", SellerTest.toast());
		amount.setText("0.2");
		cash.findViewById(R.id.btnPayMoney).performClick();
		// 0.2 is under the 0.3 floor the toast names, and 30 then passes.
		assertEquals("支付金额不能小于0.3元！", SellerTest.toast());
		amount.setText("30");
		cash.findViewById(R.id.btnPayMoney).performClick();
		assertEquals("消费者账号不能为空！", SellerTest.toast());
		// With the buyer empty nothing is started for a result, so the plugin is reached only
		// after all three checks pass.
		assertNull(shadowOf(cash).peekNextStartedActivityForResult());

		buyer.setText("13800000002");
		cash.findViewById(R.id.btnPayMoney).performClick();
		TestSupport.waitFor("the order's tn", () -> shadowOf(cash).peekNextStartedActivityForResult() != null);
		IntentForResult plugin = shadowOf(cash).getNextStartedActivityForResult();
		assertFalse(plugin.intent.getStringExtra("tn").isEmpty());   // the server's tn for the order

		// With no test answer set, the plugin's reply leads to a failed result screen. That screen
		// carries PayType 1 and the amount 30.
		Intent result = ScanPayTest.answerPlugin(cash, plugin);
		assertEquals(PayResult.class.getName(), result.getComponent().getClassName());
		assertEquals(1, result.getIntExtra("PayType", 0));
		String screen = TestSupport.screenText(Robolectric.buildActivity(PayResult.class, result).setup().get());
		assertTrue(screen, screen.contains("支付失败\n订单号：13900000001"));
		assertTrue(screen, screen.contains("金额：30元(RMB)"));

		UPPayAssistEx.setTestAnswer("success");   // paid: the sale shows in the seller's record
		// Field 6 of the semicolon-separated OrderInfo is the order number that the record lists
		// after "订单号:".
		String orderNo = "订单号:" + result.getStringExtra("OrderInfo").split(";")[6];
		// The same plugin request is answered again, this time with success.
		screen = ScanPayTest.resultThenRecord(ScanPayTest.answerPlugin(cash, plugin));
		assertTrue(screen, screen.contains("支付成功") && screen.contains(orderNo + "\n"));
	}

	@Test
	public void webPayLinkCarriesTheSplit() throws Exception {
		// Built directly with an amount of 30 and "0.6". The link must end with the DIVDETAILS
		// pair of merchant ids and their shares.
		String link = new GetHtmlResult().PayCash("", "", 30f, "1", "20240501120000", "0.6", "", "1");
		assertTrue(link, link.endsWith("&DIVDETAILS=YOUR_MERCHANT_ID:1800|YOUR_SPLIT_MERCHANT_ID:1200"));
	}
}
