/*
 * Wraps a ListView that is declared as its child. After inflation it puts a hidden header row
 * above the list and a "more" footer inside the list, then watches the list's touches to drive
 * pull-to-refresh. The listener's onRefresh or onLoadMore starts the loading. The owner must then
 * call onRefreshComplete or onLoadMoreComplete to reset the row texts, and setMore to hide the
 * footer once no pages remain.
 */
package com.evrirel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Holds the ListView that a layout puts inside it: a pull-down at the top of the list refreshes,
 * the "more" row under the list loads the next page.
 */
public class PullDownListView extends LinearLayout {
	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Pull distance, in touch-event pixels, past which a release triggers a refresh.
	 */
	private static final int PULL_DISTANCE = 80;

	public ListView mListView;
	private OnRefreshListioner refreshListioner;
	private TextView header;
	private TextView more;
	/**
	 * -1 means no pull is in progress; a touch-down records its y only when the list is scrolled
	 * to its top.
	 */
	private float downY = -1;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must contain a ListView child, because mListView is used right after this
		// loop; if there are several, the last one wins.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				mListView = (ListView) getChildAt(i);
			}
		}
		header = makeRow("下拉刷新");
		header.setVisibility(GONE);
		// Index 0 places the header above the list in this vertical layout, outside the scrolling
		// content.
		addView(header, 0);

		// The more row sits inside a wrapper that the list owns as its footer; Browse.more reads
		// it back as the wrapper's first child.
		LinearLayout footer = new LinearLayout(getContext());
		more = makeRow("更多");
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refreshListioner != null) {
					more.setText("正在加载...");
					refreshListioner.onLoadMore();
				}
			}
		});
		footer.addView(more, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Passing false for isSelectable keeps a tap on the footer from firing the list's item
		// click; only the more row's own listener reacts.
		mListView.addFooterView(footer, null, false);
		// Touches are watched but not consumed, since onListTouch always returns false, so the
		// list still scrolls normally.
		mListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onListTouch(event);
			}
		});
	}

	private TextView makeRow(String text) {
		TextView row = new TextView(getContext());
		row.setText(text);
		row.setTextColor(Color.DKGRAY);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, 20, 0, 20);
		return row;
	}

	private boolean atTop() {
		// The list counts as at the top when its first item is shown and that item's top has not
		// scrolled above the padding; an empty list also counts as at the top.
		return mListView.getFirstVisiblePosition() == 0
				&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= mListView.getPaddingTop());
	}

	private boolean onListTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward drag that started at the top shows the header. The text switches
			// past 80 px: a drag of 100 px reads 松开刷新, one of 50 px reads 下拉刷新.
			if (downY >= 0 && event.getY() - downY > 0) {
				header.setVisibility(VISIBLE);
				header.setText(event.getY() - downY > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel is handled like a release, so a cancelled gesture past the threshold still
			// refreshes; the header then stays visible until onRefreshComplete is called.
			if (downY >= 0 && event.getY() - downY > PULL_DISTANCE && refreshListioner != null) {
				header.setText("正在刷新...");
				refreshListioner.onRefresh();
			} else {
				header.setVisibility(GONE);
			}
			// Reset, so the next gesture must again start at the top before it can pull.
			downY = -1;
			break;
		}
		return false;
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		refreshListioner = listener;
	}

	/** Shows or hides the "more" row. */
	public void setMore(boolean enable) {
		more.setVisibility(enable ? VISIBLE : GONE);
	}

	public void onRefreshComplete() {
		header.setVisibility(GONE);
	}

	public void onLoadMoreComplete() {
		more.setText("更多");
	}
}
