/*
 * Lists consumers near a position. Coordinates come from the "la" and "lo" extras and are then
 * updated by a Baidu LocationClient. onCreate starts a worker thread that fetches the list with
 * GetNearConsumers and posts runnableUi, which parses the JSON into lstData and builds an adapter
 * over dlist. getData copies lstData into dlist ten records at a time, advancing listIndex.
 * Pull-to-refresh restarts at the first page and load-more appends the next one. Tapping a row
 * opens NearShop for that consumer.
 */
package com.evrirel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evrirel.json.Json;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearConsumer extends Activity implements XListView.IXListViewListener {
    private XListView mListView;
    private SimpleAdapter mAdapter1;
    private Handler mHandler;

    /**
     * Rows shown by the adapter. The same list object is appended to and returned by getData, so
     * notifyDataSetChanged shows new pages.
     */
    private ArrayList<HashMap<String, Object>> dlist;
    private Integer PageCount = 10;
    /**
     * Index in lstData of the next record getData will copy.
     */
    private Integer listIndex;
    /**
     * Parsed consumer records, which stay empty if parsing fails.
     */
    private List<Map<String, String>> lstData = new ArrayList<Map<String, String>>();


    TelephonyManager tm;
    CdmaCellLocation location;
    /**
     * Empty string on failure, "-1" when nobody is near, otherwise the JSON text.
     */
    private String fResult;

    private double latitude = 0.0;
    private double longitude = 0.0;

    private LocationClient locationClient = null;
    private static final int UPDATE_TIME = 2000;
    private static int LOCATION_COUTNS = 0;
    private String userId;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时销毁定位
        if (locationClient != null) {
            if (locationClient.isStarted()) {
                locationClient.stop();
                locationClient = null;
            }
        }


    }

    /**
     * On success it builds a new adapter over the first page from getData and attaches it. The
     * name, sex, visit_shops and Distance keys are bound to the row views.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {

            if (fResult.equals("")) {
                Toast.makeText(getApplicationContext(), "请检查网络是否连通！", Toast.LENGTH_SHORT).show();
            } else if (fResult.equals("-1")) {
                Toast.makeText(getApplicationContext(), "附近还没有消费者！", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    lstData = Json.getNearConsumersJSONArray(fResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 新建一个适配器

                mAdapter1 = new SimpleAdapter(NearConsumer.this, getData(), R.layout.near_consumers_list,
                        new String[]{"name", "sex", "visit_shops", "Distance"},
                        new int[]{R.id.UserId, R.id.img, R.id.NearShop, R.id.UserDistance});

                mListView.setAdapter(mAdapter1);
                onLoad();

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (this.locationClient != null) {
            if (!this.locationClient.isStarted()) {
                this.locationClient.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.locationClient != null) {
            if (this.locationClient.isStarted()) {
                this.locationClient.stop();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.near_consumers);
        // The coordinates default to 0 when the extras are absent. The worker thread then tries
        // the cell fallback.
        this.userId = this.getIntent().getStringExtra("UserId");
        this.longitude = this.getIntent().getDoubleExtra("lo", 0);
        this.latitude = this.getIntent().getDoubleExtra("la", 0);
        Button btnBack = (Button) this.findViewById(R.id.btnLeft);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NearConsumer.this.finish();
            }
        });

        TextView tvTopTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTopTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NearConsumer.this.finish();
            }
        });


        // Same Baidu settings as the login screen, except that no address type is requested.
        this.locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");

        option.setPriority(LocationClientOption.NetWorkFirst);
        option.setProdName("xfb");
        option.setScanSpan(UPDATE_TIME);

        this.locationClient.setLocOption(option);
        this.locationClient.start();
        this.locationClient.requestLocation();
        this.locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    if (location.getLocType() == 68 || location.getLocType() == BDLocation.TypeGpsLocation
                            || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
            }

            @Override
            public void onReceivePoi(BDLocation bdLocation) {

            }
        });
        dlist = new ArrayList<HashMap<String, Object>>();
        mListView = (XListView) findViewById(R.id.near_xListView);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mHandler = new Handler();
        listIndex = 0;
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one turns the list position into an lstData index, so the first data
                // row is position 1. dlist and lstData share indexes because getData fills dlist
                // in lstData order from 0.
                String strUserId = lstData.get(position - 1).get("userid");
                Intent intent = new Intent(NearConsumer.this, NearShop.class);
                intent.putExtra("UserId", strUserId);
                intent.putExtra("type", 1);
                intent.putExtra("lo", longitude);
                intent.putExtra("la", latitude);
                NearConsumer.this.startActivity(intent);
            }
        });


        // Uses the same CDMA cell fallback as the login screen when both coordinates are 0.0.
        // Unlike QueryLogin, GetNearConsumers receives latitude before longitude.
        new Thread() {
            @Override
            public void run() {
                try {

                    try {
                        if (longitude == 0.0 && latitude == 0.0) {
                            tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            location = (CdmaCellLocation) tm.getCellLocation();

                            latitude = location.getBaseStationLatitude() / 14400.0;
                            longitude = location.getBaseStationLongitude() / 14400.0;
                        }
                    } catch (Exception ex) {
                    }

                    GetHtmlResult getHtmlResult = new GetHtmlResult();
                    fResult = getHtmlResult.GetNearConsumers(userId,Double.toString(latitude),Double.toString(longitude));
                } catch (Exception e) {
                    e.printStackTrace();
                    fResult = "";
                }
                mHandler.post(runnableUi);
            }
        }.start();


    }

    /**
     * Copies at most PageCount records starting at listIndex. For example, with 23 records, calls
     * copy 0–9, 10–19 and then 20–22, with listIndex ending at 23. Later calls add nothing. "男" in
     * sex selects the man drawable and any other value the women one.
     */
    private ArrayList<HashMap<String, Object>> getData() {
        Integer iCount = listIndex + PageCount;

        if (iCount > lstData.size()) {
            iCount = lstData.size();
        }
        for (int i = listIndex; i < iCount; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            Map<String, String> strMap = lstData.get(i);
            map.put("name", strMap.get("name"));

            map.put("visit_shops", strMap.get("visit_shops"));

            map.put("Distance", strMap.get("Distance"));

            map.put("img", R.drawable.sell_record);
            if (strMap.get("sex").toString().equals("男")) {
                map.put("sex", R.drawable.man);
            } else {
                map.put("sex", R.drawable.women);
            }

            map.put("userid", strMap.get("userid"));
            dlist.add(map);
        }
        listIndex = iCount;

        return dlist;
    }


    /**
     * Ends both the refresh and load-more animations and labels the refresh time "刚刚".
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    /**
     * After a 2000 ms delay it clears the rows, reloads the first page and attaches the adapter
     * again.
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A refresh shows the first page again.
                listIndex = 0;
                dlist.clear();
                getData();
                mListView.setAdapter(mAdapter1);
                onLoad();
            }
        }, 2000);
    }

    // 延时追加下一页数据
    @Override
    public void onLoadMore() {
        // After a 2000 ms delay it appends the next page. The null check is needed because the
        // adapter exists only once a fetch has succeeded.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
                if (mAdapter1 != null) mAdapter1.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
    }

    /**
     * Finishes on the first back press. It returns false for every key, so no key event is
     * reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }
}
