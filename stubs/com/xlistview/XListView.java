// Stand-in for the XListView list widget (outside library): a ListView with one header row at
// position 0 (pull it down past its height and let go to refresh: onRefresh) and, when pull-load
// is enabled, a "更多" footer that calls onLoadMore when tapped. Header and footer are built in code.
package com.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final String PULL_TEXT = "下拉刷新";
    private static final String RELEASE_TEXT = "松开刷新";
    private static final String REFRESHING_TEXT = "正在刷新...";
    private static final String MORE_TEXT = "更多";
    private static final String LOADING_TEXT = "正在加载...";

    private IXListViewListener listener;
    private LinearLayout header;
    private TextView headerText;
    private TextView headerTime;
    private TextView footerText;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pullLoadEnabled;
    private float downY = -1;
    private int pullDistance;
    private int triggerDistance;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        triggerDistance = dp(60);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, dp(4), 0, dp(4));
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText(PULL_TEXT);
        headerTime = new TextView(context);
        headerTime.setGravity(Gravity.CENTER);
        headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerTime.setVisibility(View.GONE);
        header.addView(headerText);
        header.addView(headerTime);
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(0, dp(12), 0, dp(12));
        footerText.setText(MORE_TEXT);
        footerText.setVisibility(View.GONE);
        // Load-more starts only on this tap here; the real XListView also starts it when the list
        // is pulled up far enough past its footer.
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** Shows ("更多") or hides the load-more footer. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        loadingMore = false;
        footerText.setText(MORE_TEXT);
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        headerText.setText(PULL_TEXT);
        setHeaderPull(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerText.setText(MORE_TEXT);
    }

    /** Shows when the list was last refreshed, under the header's text. */
    public void setRefreshTime(String time) {
        headerTime.setText(time);
        headerTime.setVisibility(time == null || time.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private void startLoadMore() {
        if (!pullLoadEnabled || loadingMore) {
            return;
        }
        loadingMore = true;
        footerText.setText(LOADING_TEXT);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerText.setText(REFRESHING_TEXT);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void setHeaderPull(int distance) {
        pullDistance = Math.max(0, distance);
        header.setPadding(0, dp(4) + pullDistance, 0, dp(4));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    downY = ev.getRawY();
                }
                float dy = ev.getRawY() - downY;
                if (!refreshing && getFirstVisiblePosition() == 0 && dy > 0) {
                    setHeaderPull((int) (dy / 2));
                    headerText.setText(pullDistance >= triggerDistance ? RELEASE_TEXT : PULL_TEXT);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean pulledEnough = pullDistance >= triggerDistance;
                downY = -1;
                if (pullDistance > 0) {
                    setHeaderPull(0);
                    if (pulledEnough && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else if (!refreshing) {
                        headerText.setText(PULL_TEXT);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
