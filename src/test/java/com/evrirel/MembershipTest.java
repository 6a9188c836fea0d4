/*
 * Drives the membership form as a logged-in user. openForm sets the static CommonHelper.UserId
 * before building OpenXfb, fill types the four fields, and a submit either starts OpenXfbSuccess
 * or raises a toast. The first test follows the started intents from the form to the success
 * screen and on to InsuranceMenu. It then submits the same form again and expects the server to
 * refuse a second opening. The other test walks the empty-field checks in order and ends with an
 * ID number that is refused.
 */
package com.evrirel;

import static com.evrirel.RegisterTest.click;
import static com.evrirel.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Open membership (OpenXfb -> OpenXfbSuccess -> InsuranceMenu) for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
	static final String ID_NUMBER = "11010519491231002X";

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	static Activity openForm(String user) {
		// The user id must be set before setup, because the form is built for whoever is in
		// CommonHelper.UserId at that moment.
		CommonHelper.UserId = user;
		return Robolectric.buildActivity(OpenXfb.class, new Intent()).setup().get();
	}

	static void fill(Activity a, String name, String email, String tel, String sfz) {
		type(a, R.id.etOpenName, name);
		type(a, R.id.etOpenEmail, email);
		type(a, R.id.etOpenTel, tel);
		type(a, R.id.etOpenSfz, sfz);
	}

	static void submitExpectToast(Activity a, String toast) {
		// Clearing the last toast first keeps an older, identical toast from satisfying the wait
		// at once.
		ShadowToast.reset();
		click(a, R.id.btnSubmit);
		TestSupport.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void openMembershipShowsDataAndScoreButton() {
		Activity form = openForm("13800000002");
		fill(form, "王五", "wangwu@example.com", "13800000002", ID_NUMBER);
		click(form, R.id.btnSubmit);
		Intent toSuccess = RegisterTest.waitStarted(form);
		assertEquals(OpenXfbSuccess.class.getName(), toSuccess.getComponent().getClassName());
		Activity success = Robolectric.buildActivity(OpenXfbSuccess.class, toSuccess).setup().get();
		String screen = TestSupport.screenText(success);
		for (String shown : new String[] {"王五", "wangwu@example.com", "13800000002", ID_NUMBER}) {
			assertTrue(shown, screen.contains(shown));
		}
		click(success, R.id.btnScore);
		Intent toMenu = shadowOf(success).getNextStartedActivity();
		assertEquals(InsuranceMenu.class.getName(), toMenu.getComponent().getClassName());
		Robolectric.buildActivity(InsuranceMenu.class, toMenu).setup();
		// btnReturn is clicked on the success screen, not on the InsuranceMenu just built, and it
		// must finish that screen.
		click(success, R.id.btnReturn);
		assertTrue(success.isFinishing());
		// the server now knows the member
		submitExpectToast(form, "消费宝会员已经开通！");
	}

	@Test
	public void emptyFieldsMemberAndBadIdNumber() {
		Activity form = openForm("13800000002");
		// Each row holds name, email, phone, ID number and the expected toast, and each row fills
		// one more field than the last, so the checks fire in field order. The last row's ID is a
		// single space, so blank text counts as empty.
		String[][] steps = {{"", "", "", "", "请输入姓名！"}, {"王五", "", "", "", "请输入电子邮箱！"},
				{"王五", "w@example.com", "", "", "请输入联系电话！"}, {"王五", "w@example.com", "13800000002", " ", "请输入身份证号！"}};
		for (String[] s : steps) {
			fill(form, s[0], s[1], s[2], s[3]);
			click(form, R.id.btnSubmit);
			// These toasts are read straight after the click with no wait, so the empty checks run
			// on the click itself.
			assertEquals(s[4], ShadowToast.getTextOfLatestToast());
		}
		// This ID differs from ID_NUMBER only in its last character and is refused. The refusal
		// arrives later, hence the wait, and no next screen is started.
		fill(form, "王五", "w@example.com", "13800000002", "110105194912310021");
		submitExpectToast(form, "身份证错误！");
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}
