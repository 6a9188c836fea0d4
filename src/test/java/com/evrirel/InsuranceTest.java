/*
 * Each test starts the server and opens the insurance screens with a UserId extra and
 * CommonHelper.UserId set. A member exchanges the phone plan, is then refused the personal plan
 * for lack of points, and the record shows the points left and the policies. A non-member is asked
 * to join and has no policies.
 */
package com.evrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.xlistview.XListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/** Insurance exchange (menu, plan, exchange) and the insurance record. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** Opens a screen as the personal center does (extra UserId). */
	private static <T extends Activity> T open(Class<T> screen, String user) {
		// Both the static field and the extra carry the user, the way the personal center opens
		// these screens.
		CommonHelper.UserId = user;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("UserId", user);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void waitForToast(String text) {
		// Polls until the latest toast matches the text exactly.
		TestSupport.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks a plan and confirms; returns the exchange screen that opens. */
	private static InsuranceAccidentExchange choose(InsuranceAccident accident, int tab, int plan) {
		// Clicks the tab, then the plan's radio button, then confirm; the exchange screen opens
		// only after a reply.
		accident.findViewById(tab).performClick();
		accident.findViewById(plan).performClick();
		accident.findViewById(R.id.btnConfirm).performClick();
		ShadowActivity shadow = shadowOf(accident);
		// Waits with peek so the intent stays queued for the get below.
		TestSupport.waitFor("exchange screen", () -> shadow.peekNextStartedActivity() != null);
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(InsuranceAccidentExchange.class.getName(), intent.getComponent().getClassName());
		// The started intent carries the chosen plan into the exchange screen.
		return Robolectric.buildActivity(InsuranceAccidentExchange.class, intent).setup().get();
	}

	@Test
	public void memberExchangesPlanAndSeesItInRecord() {
		InsuranceMenu menu = open(InsuranceMenu.class, "13800000001");
		menu.findViewById(R.id.tvAccident).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		InsuranceAccident accident = Robolectric.buildActivity(InsuranceAccident.class, next).setup().get();
		// By default the first radio in each group is checked and the phone-plan section is
		// collapsed to height 0.
		assertEquals(R.id.rb1, ((RadioGroup) accident.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
		assertEquals(R.id.rb4, ((RadioGroup) accident.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		assertEquals(0, accident.findViewById(R.id.laySjx).getLayoutParams().height);

		InsuranceAccidentExchange exchange = choose(accident, R.id.tvAccidentSjx, R.id.rb5);
		// Choosing the phone tab collapses the personal section and expands the phone section.
		assertEquals(0, accident.findViewById(R.id.layPerson).getLayoutParams().height);
		assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, accident.findViewById(R.id.laySjx).getLayoutParams().height);
		String screen = TestSupport.screenText(exchange);
		// The plan line shows the 200-point cost that the record lists later.
		assertTrue(screen.contains("姓名：张三\n\n身份证：41010519900307123X\n保险详情:手机险 保额3000元 保期1年 200积分\n"));
		exchange.findViewById(R.id.btnConfirm).performClick();
		waitForToast("兑换保险成功！");

		choose(accident, R.id.tvAccidentPerson, R.id.rb3).findViewById(R.id.btnConfirm).performClick();   // 1000 > 300 left
		waitForToast("积分不足！");

		InsuranceRecord record = open(InsuranceRecord.class, "13800000001");
		XListView list = record.findViewById(R.id.techan_xListView);
		TextView total = record.findViewById(R.id.tvTotalScoreVal);
		// The list's count includes its header and footer, so a count above 2 means policy rows
		// have arrived.
		TestSupport.waitFor("policies and scores", () -> list.getCount() > 2 && total.length() > 0);
		screen = TestSupport.screenText(record);
		assertEquals(3, list.getCount() - 2);
		// 300 points are left after the 200-point exchange.
		assertTrue(screen.contains("总积分：\n300\n昨日积分：\n"));
		assertTrue(screen.contains("\n手机险\n姓名:张三\n生效日期:"));
		assertTrue(screen.contains("\n扣除积分:200\n"));
	}

	@Test
	public void nonMemberIsAskedToJoinAndHasNoPolicies() {
		// A non-member is refused on confirm before any exchange screen opens.
		open(InsuranceAccident.class, "13800000002").findViewById(R.id.btnConfirm).performClick();
		waitForToast("请先开通消费宝会员！");
		InsuranceRecord record = open(InsuranceRecord.class, "13800000002");
		waitForToast("您还没有保险记录！");
		XListView list = record.findViewById(R.id.techan_xListView);
		TestSupport.pullDown(list);   // nothing to refresh
		// Idles past any delayed refresh so that the count checked below is final.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, list.getCount());   // header and footer
	}
}
