/*
 * Opens buy_record with a UserId extra and checks the purchase list and score totals, for a user
 * with records and for one without. The XListView's count always includes a header and a footer,
 * so every assertion takes two off. Clicking the footer's more text loads the next page, and the
 * looper is then run for two seconds of its own clock so that the page is shown.
 */
package com.evrirel.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrirel.R;
import com.evrirel.TestSupport;
import com.xlistview.XListView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The purchase record, as the personal center opens it. */
@RunWith(RobolectricTestRunner.class)
public class BuyRecordTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private buy_record open(String user) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), buy_record.class);
		intent.putExtra("UserId", user);
		return Robolectric.buildActivity(buy_record.class, intent).setup().get();
	}

	@Test
	public void purchasesTenAPageWithScores() {
		buy_record activity = open("13800000001");
		XListView list = activity.findViewById(R.id.techan_xListView);
		TextView total = activity.findViewById(R.id.tvTotalScore);
		// Records and total arrive separately, so the wait needs both a count above the two fixed
		// rows and a non-empty total.
		TestSupport.waitFor("records and scores", () -> list.getCount() > 2 && total.length() > 0);
		String screen = TestSupport.screenText(activity);
		assertEquals(10, list.getCount() - 2);   // less the header and the "more" footer
		assertTrue(screen.contains("总积分：500\n扣除积分："));
		// The pattern pins one record's layout: a line, a date ending 20:10:00, the amount 260.00,
		// the status and an order number.
		assertTrue(screen.matches("(?s).*\n[^\n]+\n消费日期:\\d{4}-\\d\\d-\\d\\d 20:10:00\n金额\\(元\\)：\n260.00\n交易成功\n订单号:\\w+\n.*"));

		// getView at the last position builds the footer itself, and its more text is then found
		// by content.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);   // the list's end
		ArrayList<View> more = new ArrayList<>();
		footer.findViewsWithText(more, "更多", View.FIND_VIEWS_WITH_TEXT);
		more.get(0).performClick();
		// idleFor moves the looper clock two seconds on, running delayed posts that plain idle()
		// leaves queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The second page adds only two, so this user has twelve records in all.
		assertEquals(12, list.getCount() - 2);
	}

	@Test
	public void noPurchasesSaysSo() {
		XListView list = open("13800000002").findViewById(R.id.techan_xListView);
		TestSupport.waitFor("reply", () -> "您还没有消费记录！".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.pullDown(list);   // nothing to refresh
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, list.getCount());   // header and footer
	}
}
