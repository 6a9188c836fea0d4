/*
 * Shows one shop's location on a Baidu map. onCreate initialises the map SDK, reads the shop id
 * from the intent and fetches the shop detail on a background thread. The reply is stored in
 * fResult and handed to runnableUi on the UI thread via mHandler. runnableUi parses the first
 * record's coordinates, centres the map there and adds a marker. The lifecycle overrides forward
 * resume, pause and destroy to the MapView.
 */
package com.evrirel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evrirel.json.Json;

import java.util.List;
import java.util.Map;

public class ShopMap extends Activity {

	MapView mMapView = null;
	BaiduMap mBaiduMap;
	BitmapDescriptor bitmap;

	private String shopId;
	private String fResult;
	// 数据列表
	private List<Map<String, String>> lstData;
	private double latitude = 0.0;
	private double longitude = 0.0;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because the layout contains the MapView, which needs the SDK
		// initialised first.
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.activity_shop_map);

		// Passed to GetShopDetail as is, null if the launching intent carries no "shopId" extra.
		shopId = this.getIntent().getStringExtra("shopId");

		// 返回按钮点击事件
		Button btnBack = (Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 返回按钮点击事件
		TextView tvTopTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTopTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Created on the UI thread, so Runnables posted from the worker thread run on the main
		// looper.
		mHandler = new Handler();

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		// 设置地图类型
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(1);

		// 为mark设置拖动事件
		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDrag(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
			}

			@Override
			public void onMarkerDragStart(Marker marker) {
			}

		});

		// If the request throws, fResult stays null, which runnableUi reports as a network
		// problem.
		new Thread() {

			@Override
			public void run() {
				try {
					GetHtmlResult getHtmlResult = new GetHtmlResult();
					fResult = getHtmlResult.GetShopDetail(shopId);
				} catch (Exception e) {
					e.printStackTrace();
				}

				mHandler.post(runnableUi);
			}
		}.start();
	}

	/**
	 * 根据商家详情在地图上标出商家位置
	 */
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			// Null covers a failed request and "" an empty reply. A "-1" reply falls through both
			// branches, leaving the map unchanged with no message.
			if (fResult == null || fResult.equals("")) {
				Toast.makeText(getApplicationContext(), "请检查网络是否连通！",
						Toast.LENGTH_SHORT).show();
			} else if (!fResult.equals("-1")) {
				try {
					// 通过json获取数据
					lstData = Json.getShopDetailJSONArray(fResult);
					// 获取位置坐标
					longitude = Double.valueOf(lstData.get(0).get("longitude")
							.toString());
					latitude = Double.valueOf(lstData.get(0).get("latitude")
							.toString());

					// 位置坐标
					LatLng point = new LatLng(latitude, longitude);

					// Centres the camera on the shop's point at zoom level 18.
					MapStatus mMapStatus = new MapStatus.Builder().target(point)
							.zoom(18).build();

					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
							.newMapStatus(mMapStatus);
					mBaiduMap.setMapStatus(mMapStatusUpdate);

					bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_marka);
					// zIndex 9 puts this marker above overlays with a lower z-index.
					OverlayOptions option = new MarkerOptions().position(point)
							.icon(bitmap).zIndex(9).draggable(true);
					// 在地图上添加Marker，并显示
					mBaiduMap.addOverlay(option);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

}
