/*
 * Lists a user's purchase records in a pull-to-load XListView and shows a score summary above
 * them. onCreate starts one worker thread for the records and, when userId is non-empty, a second
 * one for the score. Each posts its Runnable to a UI-thread Handler. The records are parsed once
 * into lstData, and getData appends them to dlist in pages of PageCount, with listIndex tracking
 * progress. Refresh and load-more both append the next page after two seconds.
 */
package com.evrirel.list;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.GetHtmlResult;
import com.evrirel.R;
import com.evrirel.json.Json;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class buy_record extends Activity implements XListView.IXListViewListener {

	/**
	 * Rows backing mAdapter1. The list only grows, and getData returns this same instance.
	 */
	private ArrayList<HashMap<String, Object>> dlist;
	private SimpleAdapter mAdapter1;
	private Handler mHandler;
	private XListView mListView;
	private Integer PageCount = 10;
	private List<Map<String, String>> lstData = new ArrayList<Map<String, String>>();
	private String fResult;
	private String fScoreResult;
	private TextView tvTotalScore;
	private TextView tvLastScore;
	private String userId;
	private Handler mScoreHandler;
	/**
	 * Index in lstData of the first record not yet copied into dlist.
	 */
	private Integer listIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_record);

		userId = getIntent().getStringExtra("UserId");

		Button btnBack = (Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buy_record.this.finish();
			}
		});

		TextView tvTopTitle = (TextView) findViewById(R.id.tvTitle);
		tvTopTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buy_record.this.finish();
			}
		});

		tvLastScore = (TextView) findViewById(R.id.tvLastScore);
		tvTotalScore = (TextView) findViewById(R.id.tvTotalScore);

		dlist = new ArrayList<HashMap<String, Object>>();

		mListView = (XListView) findViewById(R.id.techan_xListView);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		mHandler = new Handler();
		// Set before the fetch starts so that the first getData call begins at record 0.
		listIndex = 0;
		new Thread() {
			@Override
			public void run() {
				try {
					GetHtmlResult getHtmlResult = new GetHtmlResult();
					fResult = getHtmlResult.GetBuyRecord(userId);
				} catch (Exception e) {
					e.printStackTrace();
					fResult = "";
				}
				mHandler.post(runnableUi);
			}

		}.start();

		mScoreHandler = new Handler();
		// When userId is empty the score is not fetched, and both score labels keep their layout
		// text.
		if (!userId.equals("")) {
			new Thread() {
				@Override
				public void run() {
					try {
						GetHtmlResult getHtmlResult = new GetHtmlResult();
						fScoreResult = getHtmlResult.GetScoreRecord(userId);
					} catch (Exception e) {
						e.printStackTrace();
						fScoreResult = "";
					}
					mScoreHandler.post(runnableScoreUi);
				}

			}.start();
		}
	}

	/**
	 * 线程处理刷新UI
	 */
	Runnable runnableScoreUi = new Runnable() {

		@Override
		public void run() {
			// Same "total,last" format as the score screen, shown with text prefixes. Short input
			// is caught and printed.
			if (fScoreResult.equals("")) {
				Toast.makeText(getApplicationContext(), "请检查网络是否连通！", Toast.LENGTH_SHORT).show();
			} else {
				try {
					String spResult[] = fScoreResult.split(",");
					tvLastScore.setText("扣除积分：" + spResult[1]);
					tvTotalScore.setText("总积分：" + spResult[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * 线程处理刷新UI
	 */
	Runnable runnableUi = new Runnable() {

		@Override
		public void run() {
			// "" means the fetch failed and "-1" means the server reported no records. Anything
			// else is treated as JSON.
			if (fResult.equals("")) {
				Toast.makeText(getApplicationContext(), "请检查网络是否连通！",
						Toast.LENGTH_SHORT).show();
			} else if (fResult.equals("-1")) {
				Toast.makeText(getApplicationContext(), "您还没有消费记录！",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Json.getJSONArray catches its own parse errors and returns a partial or
					// empty list, so a bad payload shows fewer rows here instead of throwing.
					lstData = Json.getJSONArray(fResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Creating the adapter calls getData, which loads the first page. The "img" value
				// is a drawable resource id, and the order of the key array must match the order
				// of the view-id array.
				mAdapter1 = new SimpleAdapter(buy_record.this, getData(),
						R.layout.buy_item_list, new String[] { "name", "img",
								"date", "money", "result", "orderNo" },
						new int[] { R.id.SellerName, R.id.img, R.id.SellDate,
								R.id.SellMoney, R.id.SellResult, R.id.SellOrder });
				mListView.setAdapter(mAdapter1);
				onLoad();
			}
		}

	};

	// 读取消费记录列表，每次加载10条记录
	private ArrayList<HashMap<String, Object>> getData() {
		// With PageCount 10 and 23 records, successive calls add records 0 to 9, 10 to 19 and 20
		// to 22, and after that they add nothing.
		Integer iCount = listIndex + PageCount;
		if (iCount > lstData.size()) {
			iCount = lstData.size();
		}
		for (int i = listIndex; i < iCount; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			Map<String, String> strMap = lstData.get(i);
			map.put("name", strMap.get("name"));
			map.put("date", "消费日期:" + strMap.get("TRANDATE"));
			map.put("money", strMap.get("ORDERAMOUNT"));
			map.put("img", R.drawable.sell_record);
			map.put("orderNo", "订单号:" + strMap.get("ORDERSEQ"));
			map.put("result", "交易成功");
			dlist.add(map);
		}
		// Advancing the index here keeps the next call from appending the same records twice.
		listIndex = iCount;

		return dlist;
	}

	/**
	 * Ends both the refresh and the load-more indicators, which either delayed callback may have
	 * started.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	// 下拉刷新事件
	@Override
	public void onRefresh() {
		// Does not fetch from the server again. It appends the next page and sets the adapter
		// again, so mAdapter1 is still null if this runs before runnableUi has built it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				getData();

				mListView.setAdapter(mAdapter1);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData();
				// Load-more can fire before runnableUi has built the adapter, and the null check
				// covers that case.
				if (mAdapter1 != null) mAdapter1.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the first back press only, not on key repeats, and returns false for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
