/*
 * Searches for shops by name near the device's position and lists the results. A Baidu
 * LocationClient started in onCreate updates latitude and longitude from location callbacks. The
 * search button hands the trimmed name and the current coordinates to a NearThread, which calls
 * GetHtmlResult.SearchShop off the main thread and stores the reply in fResult. runnableUi, posted
 * through mHandler, turns fResult into toasts or list rows, and tapping a row opens ShopDetail
 * with that row's Shop_id. The client is stopped in onPause and onDestroy and restarted in
 * onResume.
 */
package com.evrirel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evrirel.json.Json;
import com.evrirel.obj.NearByAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchShop extends Activity {

	private LocationClient locationClient = null;
	// 纬度
	private double latitude = 0;
	// 经度
	private double longitude = 0;
	private static int LOCATION_COUTNS = 0;
	/**
	 * Scan interval in milliseconds, passed to setScanSpan.
	 */
	private static final int UPDATE_TIME = 1000;
	private Application mApplication;
	/**
	 * Created on the main thread in onCreate, so runnableUi posted from NearThread runs on the
	 * main thread.
	 */
	private Handler mHandler;
	/**
	 * Written by NearThread and read by runnableUi: "" on failure, "-1" when nothing matched,
	 * otherwise the raw reply to parse.
	 */
	private String fResult;
	private NearByAdapter mAdapter;
	private List<Map<String, String>> lstData;
	private ListView listView;
	private EditText etFind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_shop);

		Button btnBack = (Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
		mHandler = new Handler();

		locationClient = new LocationClient(this.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.NetWorkFirst); // 设置定位优先级
		option.setProdName("xfb"); // 设置产品线名称
		option.setScanSpan(UPDATE_TIME);
		option.setAddrType("all");
		locationClient.setLocOption(option);
		locationClient.start();
		locationClient.requestLocation();
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				try {
					// 仅在定位类型为 68、61、161 时更新坐标
					if (location != null) {
						if (location.getLocType() == 68
								|| location.getLocType() == BDLocation.TypeGpsLocation
								|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				} catch (Exception e) {

				}
			}

			public void onReceivePoi(BDLocation poiLocation) {
			}
		});

		// Replaced with a new empty list on each onCreate; the search button also clears it before
		// each search.
		CommonHelper.NearShopList = new ArrayList<Map<String, String>>();
		listView = (ListView) findViewById(R.id.xListView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rows are cast to HashMap, so the adapter's items must be HashMaps holding a
				// Shop_id key.
				@SuppressWarnings("unchecked")
				String strShopId = ((HashMap<String, String>) listView
						.getItemAtPosition(arg2)).get("Shop_id");
				Intent intent = new Intent(SearchShop.this, ShopDetail.class);
				intent.putExtra("shopId", strShopId);
				startActivity(intent);
			}
		});	
		etFind = (EditText)findViewById(R.id.etFind);
		Button btnSearch = (Button)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {		
			
			public void onClick(View arg0) {
				// Blank or whitespace-only names are rejected before any request is made.
				if(etFind.getText().toString().trim().equals("")){
					Toast.makeText(SearchShop.this,"请输入要查找的商家名称！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				CommonHelper.NearShopList.clear();
				NearThread nearThread = new NearThread();
				nearThread.ShopName = etFind.getText().toString().trim();
				// Coordinates are sent as Double.toString text; for example, 39.9 becomes "39.9".
				nearThread.la = Double.toString(latitude);
				nearThread.lo = Double.toString(longitude);
				nearThread.start();
			}
		});
	}

	/**
	 * Appends each parsed row to CommonHelper.NearShopList without clearing it. ShopAdress becomes
	 * ShopAddr and Distance becomes ShopDistance; the other keys keep their names.
	 */
	private void getData() {
		for (int i = 0; i < lstData.size(); ++i) {
			HashMap<String, String> map = new HashMap<String, String>();
			Map<String, String> strMap = lstData.get(i);
			map.put("ShopName", strMap.get("ShopName"));
			map.put("ShopTel", strMap.get("ShopTel"));
			map.put("ShopAddr", strMap.get("ShopAdress"));
			map.put("ShopPic", strMap.get("ShopPic"));
			map.put("ShopDistance", strMap.get("Distance"));
			map.put("Shop_id", strMap.get("Shop_id"));
			CommonHelper.NearShopList.add(map);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is stopped and dropped here, and the null check in onResume then keeps it
		// from being restarted.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop while the screen is paused; onResume starts the same client again.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (locationClient != null && !locationClient.isStarted()) {
			locationClient.start();
		}
	}

	/**
	 * la, lo and ShopName must be set before start(), because run reads them only then.
	 */
	class NearThread extends Thread {
		public String la;
		public String lo;
		public String ShopName;
		public Integer iType;

		public void run() {
			try {
				GetHtmlResult getHtmlResult = new GetHtmlResult();
				fResult = getHtmlResult.SearchShop(la, lo, ShopName);
				

			} catch (Exception e) {
				e.printStackTrace();
				fResult = "";
			}
			// Posted even when the request threw. In that case runnableUi shows the network
			// message.
			mHandler.post(runnableUi);
		}
	}

	/**
	 * Runs on the main thread. Only the last branch replaces the list adapter, so an empty or
	 * failed search leaves the earlier results on screen.
	 */
	Runnable runnableUi = new Runnable() {
		public void run() {

			if (fResult.equals("")) {

				Toast.makeText(getApplicationContext(), "请检查网络是否连通！",
						Toast.LENGTH_SHORT).show();
			} else if (fResult.equals("-1")) {
				String strInfo;
				strInfo = "对不起，没有符合你所查询的商家!";
				Toast.makeText(getApplicationContext(), strInfo,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					String str = getResources().getString(R.string.near_shop);

					// If parsing throws, lstData keeps its earlier value and the adapter below is
					// built from that.
					lstData = Json.getNearShopJSONArray(str, fResult);

				} catch (Exception e) {
					e.printStackTrace();
				}

				mAdapter = new NearByAdapter(SearchShop.this, lstData);
				listView.setAdapter(mAdapter);
			}
		}
	};

}
