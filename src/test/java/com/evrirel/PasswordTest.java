/*
 * Logs USER in through TestSupport.logIn, which leaves that user in the state ModifyPassword
 * reads. The tests then fill the screen's three fields and tap btnVerifyCode, which acts as the
 * submit. The first test changes the password and proves it by logging in with the old password
 * and then the new one. The second test walks the local checks, a wrong old password the server
 * refuses, and a screen opened with no user.
 */
package com.evrirel;

import static com.evrirel.RegisterTest.click;
import static com.evrirel.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Change password (ModifyPassword) for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	static final String USER = "13800000002";

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	static Activity loggedInScreen() {
		// Asserting the landing screen makes a failed login stop the test here, not later on the
		// password screen.
		assertEquals(BuyMainPage.class.getName(), TestSupport.logIn(USER, "123456").getComponent().getClassName());
		return Robolectric.buildActivity(ModifyPassword.class, new Intent()).setup().get();
	}

	static void fill(Activity a, String oldPwd, String newPwd, String confirm) {
		type(a, R.id.etPwd, oldPwd);
		// The new password goes into etVerifyCode, which is the field id this screen uses for it.
		type(a, R.id.etVerifyCode, newPwd);
		type(a, R.id.etConfirmPwd, confirm);
	}

	@Test
	public void changePasswordThenNewOneLogsIn() {
		Activity screen = loggedInScreen();
		assertTrue(TestSupport.screenText(screen).contains(USER));
		// The change succeeds and the later login with "abcdef" works, so the new password is
		// compared and sent without its trailing space.
		fill(screen, "123456", "abcdef ", "abcdef");   // typed with a trailing space, checked without it
		ShadowToast.reset();
		click(screen, R.id.btnVerifyCode);
		TestSupport.waitFor("the success toast", () -> "修改密码成功！".equals(ShadowToast.getTextOfLatestToast()));

		// The old password now fails, and its refusal comes back as an alert.
		TestSupport.logIn(USER, "123456");
		assertEquals("用户名或者密码错误！", TestSupport.waitForAlert());
		assertEquals(BuyMainPage.class.getName(), TestSupport.logIn(USER, "abcdef").getComponent().getClassName());
	}

	@Test
	public void checksAndWrongOldPassword() {
		Activity screen = loggedInScreen();
		// Each row is old password, new password, confirmation and expected toast. Each row breaks
		// one rule, and its toast is read straight after the click with no wait.
		String[][] steps = {{"123456", "abcdef", "abcdeg", "两次输入的密码不一致！"}, {"123456", "", "", "新密码不能为空！"},
				{"", "abcdef", "abcdef", "原密码不能为空！"}};
		for (String[] s : steps) {
			fill(screen, s[0], s[1], s[2]);
			click(screen, R.id.btnVerifyCode);
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
		}
		fill(screen, "654321", "abcdef", "abcdef");
		click(screen, R.id.btnVerifyCode);
		// A wrong old password passes the local checks and is refused by the server in an alert,
		// so the test waits for it.
		assertEquals("原密码错误 ！", TestSupport.waitForAlert());

		// logged out, the phone field is empty and fails the length check
		CommonHelper.UserId = "";
		// Built after UserId is cleared, so the screen's phone field starts empty.
		Activity loggedOut = Robolectric.buildActivity(ModifyPassword.class, new Intent()).setup().get();
		fill(loggedOut, "123456", "abcdef", "abcdef");
		click(loggedOut, R.id.btnVerifyCode);
		assertEquals("手机号码输入格式非法，请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
	}
}
