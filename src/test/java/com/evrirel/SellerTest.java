/*
 * Seller-side tests built around openFromSellerHome. That helper logs the seller in, checks the
 * login lands on CreateOrderActivity, taps one entry, and returns the intent it starts for the
 * caller to build. The tests check that each entry opens its screen and that the QR screen
 * validates the amount and draws an encrypted order, read back through the camera activity with
 * scan. They also check that an offer is validated, sent and shown on the shop's detail, and that
 * the score record shows the seller's totals.
 */
package com.evrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.evrirel.list.Score_Record;
import com.evrirel.obj.AESHelper;
import com.evrirel.obj.LoginResult;
import com.zxing.activity.CaptureActivity;
import com.zxing.activity.CreateOrderActivity;


/** The seller home and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SellerTest {
	/**
	 * This account's login lands on CreateOrderActivity, the seller home, instead of BuyMainPage.
	 */
	static final String SELLER = "13900000001";

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** The intent that the seller home starts when its entry is tapped. */
	static Intent openFromSellerHome(int entry) {
		Intent home = TestSupport.logIn(SELLER, "123456");
		assertEquals(CreateOrderActivity.class.getName(), home.getComponent().getClassName());
		Activity menu = Robolectric.buildActivity(CreateOrderActivity.class, home).setup().get();
		menu.findViewById(entry).performClick();
		// Returns the started intent without opening it, so the caller builds the screen it points
		// to.
		return shadowOf(menu).getNextStartedActivity();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void sellerHomeOpensEachScreenWithTheSeller() {
		Intent home = TestSupport.logIn(SELLER, "123456");
		Activity menu = Robolectric.buildActivity(CreateOrderActivity.class, home).setup().get();
		// entries and screens are paired by index. The first two also carry the seller's
		// LoginResult as loginUser, and the screens at index 4 and 5 are built to check their
		// titles.
		int[] entries = {R.id.btnCreateQrCode, R.id.btnPayCash, R.id.btnMainDiscount, R.id.btnScore, R.id.btnAdd, R.id.launch_product_query};
		Class<?>[] screens = {CreateSellCode.class, PayCash.class, ShopDiscount.class, Score_Record.class, LaunchProductAdd.class, LaunchProductList.class};
		for (int i = 0; i < entries.length; i++) {
			menu.findViewById(entries[i]).performClick();
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (i < 2) {   // the code and the cash order are the seller's
				assertEquals("老城火锅(金水店)", ((LoginResult) started.getSerializableExtra("loginUser")).getCompanyName());
			}
			if (i >= 4) {
				Activity product = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
				assertTrue(TestSupport.screenText(product).contains(i == 4 ? "发布商品" : "商品列表"));
			}
		}
	}

	@Test
	public void sellCodeChecksAmountAndDrawsEncryptedOrder() throws Exception {
		Activity code = Robolectric.buildActivity(CreateSellCode.class, openFromSellerHome(R.id.btnCreateQrCode)).setup().get();
		EditText amount = (EditText) code.findViewById(R.id.etQrPayAmount);
		ImageView image = (ImageView) code.findViewById(R.id.iv_qr_image);
		amount.setText("");
		code.findViewById(R.id.btnCreateQrCode).performClick();
		assertEquals("付款金额不能为空！", toast());
		amount.setText("0.2");
		code.findViewById(R.id.btnCreateQrCode).performClick();
		assertEquals("支付金额不能小于0.3元！", toast());
		// Failed checks leave the QR image without a drawable.
		assertEquals(null, image.getDrawable());

		amount.setText("25");
		code.findViewById(R.id.btnCreateQrCode).performClick();
		// Reads the drawn picture back through the camera activity and decrypts the text with the
		// key.
		String text = AESHelper.decrypt(scan(((BitmapDrawable) image.getDrawable()).getBitmap()), "YOUR_AES_KEY");
		// The decrypted order has eight semicolon fields. Field 6 is the seller number followed by
		// 14 digits, and \1 forces field 7 to repeat those same 14 digits. With 25 typed, the
		// amount field reads 25.
		assertTrue(text, text.matches("xiaofeibao;13900000001;8101000001;25;0\\.6;老城火锅\\(金水店\\);13900000001(\\d{14});\\1;"));
	}

	/** What the camera stand-in reads off the picture. */
	static String scan(Bitmap picture) {
		// The frame is static and set before building, so the capture's setup reads this picture.
		CaptureActivity.setLensFrame(picture);
		Activity camera = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// A readable picture makes the capture finish with RESULT_OK during setup.
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		return shadowOf(camera).getResultIntent().getStringExtra("result");
	}

	@Test
	public void offerIsCheckedSentAndShownForTheShop() throws Exception {
		Activity offer = Robolectric.buildActivity(ShopDiscount.class, openFromSellerHome(R.id.btnMainDiscount)).setup().get();
		EditText content = (EditText) offer.findViewById(R.id.etContent);
		offer.findViewById(R.id.btnSend).performClick();
		assertEquals("发送内容不能为空！", toast());
		// 101 copies of one character, well over the 50-character limit the toast names.
		content.setText(new String(new char[101]).replace('\0', '惠'));
		offer.findViewById(R.id.btnSend).performClick();
		assertEquals("发送内容字数不能大于50个字！", toast());

		content.setText("火锅&烧烤双拼 周末特价");
		offer.findViewById(R.id.btnSend).performClick();
		TestSupport.waitFor("the offer sent", () -> "发送成功！".equals(toast()));
		// After the success toast, the offer screen has finished.
		assertTrue(offer.isFinishing());
		// Built directly with shopId "1"; the sent offer text appears right after the shop's
		// address.
		ShopDetail detail = Robolectric.buildActivity(ShopDetail.class, new Intent().putExtra("shopId", "1")).setup().get();   // the seller's shop
		TestSupport.waitFor("the offer", () -> TestSupport.screenText(detail).contains("郑州市金水区花园路12号\n火锅&烧烤双拼 周末特价\n"));
	}

	@Test
	public void scoreRecordShowsTotalAndLastScore() {
		Activity score = Robolectric.buildActivity(Score_Record.class, openFromSellerHome(R.id.btnScore)).setup().get();
		TextView total = (TextView) score.findViewById(R.id.tvTotalScoreValue);
		// The scores come from the server, and an empty total means they have not arrived yet.
		TestSupport.waitFor("the scores", () -> total.getText().length() > 0);
		assertTrue(TestSupport.screenText(score).contains("总积分\n300\n昨日积分\n0\n"));   // the seller's, none yesterday
	}
}
