/*
 * Registration tests plus helpers the other tests import: type sets a view's text, click performs
 * a click, and waitStarted waits for and takes the next started intent. The full path runs from
 * the login screen to RegVerifyCode, asks the server for an SMS code and reads it back from
 * ShopServer.lastSmsCode. It then registers and follows RegSuccess back to a login screen that
 * already holds the number. The other tests walk the local checks, the server's refusals, and the
 * separate phone-number step.
 */
package com.evrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.evrirel.reg.RegPhoneNo;
import com.evrirel.reg.RegVerifyCode;

import server.ShopServer;

/** Registration from the login screen, and the phone-number step. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	static final String NEW_USER = "13600000009";

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/**
	 * Casts to TextView, so the helper works for EditText fields as well as any other text view.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Peeks first so the wait does not consume the intent. Taking it removes it from the queue, so
	 * each started screen is returned once.
	 */
	static Intent waitStarted(Activity a) {
		TestSupport.waitFor("the next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void registerFromLoginThenLogIn() {
		Activity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(login, R.id.btnReg);
		Intent toReg = shadowOf(login).getNextStartedActivity();
		assertEquals(RegVerifyCode.class.getName(), toReg.getComponent().getClassName());
		Activity reg = Robolectric.buildActivity(RegVerifyCode.class, toReg).setup().get();
		View codeArea = reg.findViewById(R.id.layout);
		// The code entry area stays hidden until a code has been requested.
		assertTrue(codeArea.getVisibility() != View.VISIBLE);

		type(reg, R.id.etPhoneNo, NEW_USER);
		click(reg, R.id.btnGetVerifyCode);
		TestSupport.waitFor("the code area", () -> codeArea.getVisibility() == View.VISIBLE);
		// The code is read back from the server for this number, so the test types what the SMS
		// would have carried.
		type(reg, R.id.etVerifyCode, ShopServer.lastSmsCode(NEW_USER));
		// The same password, including its &, is used later to log in, so it is stored as typed.
		type(reg, R.id.etPwd, "k&9876");
		type(reg, R.id.etConfirmPwd, "k&9876");
		((CheckBox) reg.findViewById(R.id.chkAgree)).setChecked(true);
		click(reg, R.id.btnVerifyCode);

		Intent toSuccess = waitStarted(reg);
		assertEquals(RegSuccess.class.getName(), toSuccess.getComponent().getClassName());
		Activity success = Robolectric.buildActivity(RegSuccess.class, toSuccess).setup().get();
		assertTrue(TestSupport.screenText(success).contains(NEW_USER));
		click(success, R.id.btnRegSuccess);
		Intent toLogin = shadowOf(success).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toLogin.getComponent().getClassName());
		MainActivity again = Robolectric.buildActivity(MainActivity.class, toLogin).setup().get();
		// The login screen opened from RegSuccess comes with the new number already in its user
		// field.
		assertEquals(NEW_USER, ((TextView) again.findViewById(R.id.edtUser)).getText().toString());

		// logIn is handed this login screen, and afterwards CommonHelper.UserId holds the new
		// number.
		assertEquals(BuyMainPage.class.getName(), TestSupport.logIn(again, NEW_USER, "k&9876").getComponent().getClassName());
		assertEquals(NEW_USER, CommonHelper.UserId);
	}

	@Test
	public void registerChecksAndServerErrors() {
		// Built without an intent. Every field is filled before the first click, so each later
		// step changes one thing.
		Activity reg = Robolectric.buildActivity(RegVerifyCode.class).setup().get();
		CheckBox agree = (CheckBox) reg.findViewById(R.id.chkAgree);
		type(reg, R.id.etPhoneNo, NEW_USER);
		type(reg, R.id.etPwd, "654321");
		type(reg, R.id.etConfirmPwd, "654321");
		type(reg, R.id.etVerifyCode, "000000");
		click(reg, R.id.btnVerifyCode);
		// With agreement unchecked, the agreement toast comes first even though every field is
		// filled.
		assertEquals("不同意注册协议，不能注册!", ShadowToast.getTextOfLatestToast());
		agree.setChecked(true);
		// Ten digits fail the phone check that eleven digits pass.
		type(reg, R.id.etPhoneNo, "1360000000");
		click(reg, R.id.btnVerifyCode);
		assertEquals("手机号码输入格式非法，请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.etPhoneNo, NEW_USER);
		type(reg, R.id.etConfirmPwd, "654320");
		click(reg, R.id.btnVerifyCode);
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.etConfirmPwd, "654321");
		// A single space counts as an empty code.
		type(reg, R.id.etVerifyCode, " ");
		click(reg, R.id.btnVerifyCode);
		assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());

		// the server: a number already taken, then a wrong code
		type(reg, R.id.etPhoneNo, "13800000001");
		click(reg, R.id.btnGetVerifyCode);
		// A taken number is refused by the server in an alert, and the code area stays hidden.
		assertEquals("该用户已存在！", TestSupport.waitForAlert());
		assertTrue(reg.findViewById(R.id.layout).getVisibility() != View.VISIBLE);
		type(reg, R.id.etPhoneNo, NEW_USER);
		click(reg, R.id.btnGetVerifyCode);
		TestSupport.waitFor("the code area", () -> reg.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
		String code = ShopServer.lastSmsCode(NEW_USER);
		// Picks a code that cannot match: 000000, unless the server's code is 000000, in which
		// case 000001.
		type(reg, R.id.etVerifyCode, code.equals("000000") ? "000001" : "000000");
		click(reg, R.id.btnVerifyCode);
		assertEquals("验证码错误！", TestSupport.waitForAlert());
		// After the wrong code, no screen is started.
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void phoneNumberStep() {
		// The phone step has its own agreement box and number check, run in the same order as on
		// RegVerifyCode.
		Activity step = Robolectric.buildActivity(RegPhoneNo.class, new Intent()).setup().get();
		type(step, R.id.etRegPhoneNo, NEW_USER);
		click(step, R.id.btnRegPhoneNo);
		assertEquals("不同意注册协议，不能注册!", ShadowToast.getTextOfLatestToast());
		((CheckBox) step.findViewById(R.id.chkAgree)).setChecked(true);
		// Seven digits fail the length check.
		type(step, R.id.etRegPhoneNo, "1360000");
		click(step, R.id.btnRegPhoneNo);
		assertEquals("手机号码输入格式非法，请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		type(step, R.id.etRegPhoneNo, "13800000002");
		click(step, R.id.btnRegPhoneNo);
		// This step asks the server about the number, so a taken number gets an alert before any
		// screen changes.
		assertEquals("该用户已存在！", TestSupport.waitForAlert());

		type(step, R.id.etRegPhoneNo, NEW_USER);
		click(step, R.id.btnRegPhoneNo);
		Intent next = waitStarted(step);
		assertEquals(RegVerifyCode.class.getName(), next.getComponent().getClassName());
		Activity reg = Robolectric.buildActivity(RegVerifyCode.class, next).setup().get();
		// The number typed in this step arrives already filled in on RegVerifyCode.
		assertEquals(NEW_USER, ((TextView) reg.findViewById(R.id.etPhoneNo)).getText().toString());
	}
}
