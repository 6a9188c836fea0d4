/*
 * Shows a paged list of shops fetched from the server, chosen by the intent's type, area, industry
 * and coordinates, and opens ShopDetail for a tapped row. Each search runs
 * GetHtmlResult.GetNearShop on a NearThread, which stores the raw reply in fResult and posts
 * runnableUi to the main thread. runnableUi parses the reply into lstData, and getData copies it
 * ten rows at a time into NearShopList, the list the adapter shows. Pull-to-refresh and load-more
 * reuse lstData without a new request. A Baidu LocationClient keeps latitude and longitude current
 * for later searches, and the area popups are filled from lstArea, which is loaded once on a
 * background thread.
 */
package com.evrirel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evrirel.json.Json;
import com.evrirel.obj.NearByAdapter;
import com.evrirel.popupwindow.PopuItem;
import com.evrirel.popupwindow.PopuJar;
import com.evrirel.widget.PullDownListView;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearShop extends Activity implements PullDownListView.OnRefreshListioner {
	List<Map<String, String>> NearShopList ;//附近的店铺
	private double latitude = 0.0; //纬度坐标
	private double longitude = 0.0; //经度坐标
	/**
	 * fQueryType selects the search and the empty-result message: 0 nearby, 2 industry or county
	 * filter, 3 regularly visited, 4 favourites. fCurType tells a popup pick which id it changes:
	 * 1 the industry, 2 the area, 0 neither.
	 */
	private Integer fQueryType,fType,fKind,fCurType;
	private Application mApplication;  
	TelephonyManager tm;
	CdmaCellLocation location;//获取基站相关信息
	private Button btnNearProvince,btnNearCity,btnNearCounty,fClickButton;
	/**
	 * Area rows with AreaId, AreaName and parent FieldId. It stays empty until the fetch in
	 * onCreate finishes, so a popup opened earlier has no items.
	 */
	private List<Map<String, String>> lstArea = new ArrayList<Map<String, String>>();
	private String fAreaId,fIndustryId,fAddr,fResult,fAreaResult ,userId;
	private ListView  listView;
	private TextView tvAddr;
	private Thread nearThread;
	private Integer PageCount = 10;//每页条数
	/**
	 * Index in lstData of the next row getData will copy, which is also the count of rows already
	 * shown.
	 */
	private Integer listIndex;
	private int fSubType;
	/**
	 * Full parsed result of the last search; NearShopList holds only the pages copied from it so
	 * far.
	 */
	private List<Map<String, String>> lstData = new ArrayList<Map<String, String>>();//数据集合
	private Handler mHandler;
	private PullDownListView mPullDownView;
	private XListView mListView;
	private NearByAdapter mAdapter;  
	private static int LOCATION_COUTNS = 0; //循环定位次数
	private LocationClient locationClient = null ;
	/**
	 * Scan interval in milliseconds passed to setScanSpan.
	 */
	private static final int UPDATE_TIME = 1000; 
	private SimpleAdapter mAdapter1;
	/**
	 * For type 4 this is built from every value in the Favoriate preferences, each followed by a
	 * comma; values 7 and 9 give "7,9," in the map's iteration order.
	 */
	String strIds = "";//收藏店铺的编号，以逗号分隔

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(locationClient!=null && locationClient.isStarted()){
			locationClient.stop();
			locationClient = null;
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		if(locationClient!=null && !locationClient.isStarted()){
			locationClient.start();
		}
	}
	/**
	 * The client is stopped while paused, and onResume starts the same client again.
	 */
	@Override
	protected void onPause(){ 
		super.onPause(); 
		if(locationClient!=null && locationClient.isStarted()){
			locationClient.stop();
		} 
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.near_shop);
		mApplication = this.getApplication();
		fCurType = 0 ; //默认小区分类
		TextView tvAddr = (TextView)findViewById(R.id.curAddr);
		mPullDownView = (PullDownListView) findViewById(R.id.sreach_list);
		mPullDownView.setRefreshListioner(this);
		listView = mPullDownView.mListView ;//获取ListView 
		mPullDownView.setMore(true);
		// Start coordinates come from the caller and are 0 when absent, which the Near button
		// treats as having no fix.
		longitude = getIntent().getDoubleExtra("lo", 0);
		latitude = getIntent().getDoubleExtra("la", 0);
		userId = getIntent().getStringExtra("UserId");
		fType = getIntent().getIntExtra("type", 0);
		fAddr = getIntent().getStringExtra("addr"); 
		fKind = getIntent().getIntExtra("kind", 0);
		// A missing or 0 areaId becomes "0" here and is replaced by the default "29" further down.
		fAreaId = Integer.toString(getIntent().getIntExtra("areaId", 0));
		// subtype defaults to 1; only the value 2 changes the first search, by forcing iType 5.
		if(getIntent().hasExtra("subtype")){
			fSubType = getIntent().getIntExtra("subtype", 1);
		}else{
			fSubType = 1;
		}
		tvAddr.setText(fAddr);
		Button btnBack = (Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView tvTopTitle =(TextView)findViewById(R.id.tvTitle);
		tvTopTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		//定位初始化
		locationClient = new LocationClient(getApplicationContext()) ;
		// Requests bd09ll coordinates, network before GPS, a fix every UPDATE_TIME ms, and full
		// address text.
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");// 设置定位结果类型 
		option.setPriority(LocationClientOption.NetWorkFirst);//定位优先级 
		option.setProdName("xfb");//产品名称
		option.setScanSpan(UPDATE_TIME);//定位间隔
		option.setAddrType("all");//设置地址信息 all：返回所有位置信息 country:只返回国家，不包括省市
		locationClient.setLocOption(option);
		locationClient.start();
		locationClient.requestLocation();

		// A fix of type 68, GPS or network replaces the latitude and longitude used by later
		// searches. The first search below has already started with the intent's values. The
		// address label is updated for any non-null fix, and errors are ignored.
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation arg0) {
			}
			@Override
			public void onReceiveLocation(BDLocation location) {
				if(location != null){
					try{
					if( location.getLocType() == 68
							||location.getLocType() == BDLocation.TypeGpsLocation
							||location.getLocType() == BDLocation.TypeNetWorkLocation){
							latitude = location.getLatitude();
							longitude = location.getLongitude();
					}
					tvAddr.setText(location.getAddrStr());//显示地址
					}catch(Exception ex){}
					
				}
			}
		}); 

		TextView tvTitle =(TextView)findViewById(R.id.tvTitle);//顶部标题
		// Maps the caller's type to fQueryType. Types 1 and 4 also hide the bottom filter bar.
		if(fType == 0)
		{
			fQueryType = 0;
			tvTitle.setText(getResources().getString( R.string.tab_near));
		}//小区分类
		else if(fType == 1) {
			fQueryType = 3;
			tvTitle.setText(getResources().getString( R.string.regularly_shop));
			LinearLayout layBottom =(LinearLayout)findViewById(R.id.layBottom);
			layBottom.setVisibility(View.INVISIBLE);
		}//常去的店
		else if(fType == 2){
			fQueryType = 2;
			tvTitle.setText(getResources().getString( R.string.near_shop));
		}//行业分类
		else if(fType == 4){
			//收藏店铺
			Map<String, ?> allContent = getSharedPreferences("Favoriate", MODE_PRIVATE).getAll();
		    for(Map.Entry<String,?> entry : allContent.entrySet()){
		    	strIds += entry.getValue() + ",";
		    }
			fQueryType = 4;
			tvTitle.setText(getResources().getString( R.string.favoriate));
			LinearLayout layBottom =(LinearLayout)findViewById(R.id.layBottom);
			layBottom.setVisibility(View.INVISIBLE);
		}

		// Area 0 falls back to 29, and kind 0 sends industry "0". Both values feed the first
		// search, and fAreaId also becomes the county button's tag.
		if(fAreaId.equals("0"))  fAreaId = "29";
		if(fKind==0) fIndustryId = "0";
		else  fIndustryId = Integer.toString(fKind);


		mHandler = new Handler();
		// Loads the area tree once. If the request or parsing throws, lstArea keeps its empty
		// initial list.
		new Thread(){
			public  void run(){
				try{
					GetHtmlResult getHtmlResult = new GetHtmlResult();
					fAreaResult  = getHtmlResult.GetArea();
					 lstArea = Json.getAreaJSONArray(fAreaResult);
				}catch(Exception ex){
					ex.printStackTrace();
				}

			}
		}.start();




		// One popup is shared by the industry, province, city and county buttons. Each click
		// clears and refills it, and fClickButton and fCurType record which button opened it.
		final PopuJar mPopu = new PopuJar(this,1);


		NearShopList = new ArrayList<Map<String, String>>();
		// Replaces the reference taken from mPullDownView; runnableUi sets the adapter on this
		// view.
		listView = (ListView)findViewById(R.id.near_xListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			/*onItemClick 点击事件*/
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rows are the maps copied from lstData, so Shop_id is read straight from the
				// clicked map.
				HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(arg2);//获取节点
				String strShopId =map.get("Shop_id");
				Intent intent=new Intent(NearShop.this, ShopDetail.class);
				intent.putExtra("shopId", strShopId);                    
				startActivity(intent);
			}
		});
		listIndex = 0;
		NearShopList.clear();
		// Translates fQueryType into the server's iType: 0 gives 1, 2 gives 2, 3 gives 3, and 4
		// gives 4 with the favourite ids. Subtype 2 overrides any of these with 5.
		NearThread nearThread = new NearThread();
		nearThread.IndustryId = fIndustryId;
		nearThread.AreaId = fAreaId;
		nearThread.la = Double.toString(latitude);
		nearThread.lo = Double.toString(longitude);
		if(fQueryType == 3){
			nearThread.iType = 3;
		}
		else if(fQueryType == 0){
			nearThread.iType = 1;
		}
		else if(fQueryType == 2){
			nearThread.iType = 2;
		}
		else if(fQueryType == 4){
			nearThread.iType = 4;
			nearThread.favIds = strIds;
		}
		if(fSubType == 2){
			nearThread.iType = 5;
		}
		nearThread.start();
		//设置pop中的格子点击监听
		mPopu.setOnPopuItemClickListener(new PopuJar.OnPopuItemClickListener() {
			@Override
			public void onItemClick(PopuJar source, int pos, int actionId) {
				PopuItem item = mPopu.getPopuItem(pos);
				// The picked id is stored as the button's tag, which the next level's button reads
				// as its parent id. Picking province 16 makes the city popup list the rows whose
				// FieldId is "16".
				fClickButton.setText(item.getTitle());
				fClickButton.setTag(actionId);
				if (fCurType == 1){fIndustryId = Integer.toString(actionId);}
				else if(fCurType == 2){fAreaId = Integer.toString(actionId);}
				// Province and city buttons set fQueryType to 0, so their picks only move the
				// tags. Industry and county picks (fQueryType 2) start a new search from page one
				// with the updated ids.
				if (fQueryType > 0)//不是默认查询才查数据库
				{
					listIndex = 0;
					NearShopList.clear();
					if (mAdapter != null) mAdapter.notifyDataSetChanged();
					NearThread nearThread = new NearThread();
					nearThread.IndustryId = fIndustryId;
					nearThread.AreaId =fAreaId;
					nearThread.la = Double.toString(latitude);
					nearThread.lo = Double.toString(longitude);
					nearThread.iType = fQueryType;
					nearThread.start();
				}
			}


		});

		//设置关闭监听
		mPopu.setOnDismissListener(new PopuJar.OnDismissListener() {

			@Override
			public void onDismiss() {
			}

		});


		//行业
		Button btnNearIndustry = (Button) findViewById(R.id.near_Industry);
		btnNearIndustry.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Fixed industries with ids 1 to 4; the chosen id becomes fIndustryId.
				fQueryType = 2;
				fCurType = 1;//标识一级菜单
				fClickButton = (Button)v;
				mPopu.clearPopuItem();
				PopuItem Item1 = new PopuItem(1, "餐饮");
				PopuItem Item2= new PopuItem(2, "娱乐");
				PopuItem Item3= new PopuItem(3, "购物");
				PopuItem Item4= new PopuItem(4, "其他");

				//将对象添加到Popuwindow中,备注:行业分类与区域分类字段不同
				mPopu.addPopuItem(Item1);
				mPopu.addPopuItem(Item2);
				mPopu.addPopuItem(Item3);
				mPopu.addPopuItem(Item4);
				//显示在其底部
				mPopu.show(v);
				//设置PopuWindow显示的动画
				mPopu.setAnimStyle(4);
			}
		});
		//省
		btnNearProvince = (Button) findViewById(R.id.near_Province);
		btnNearProvince.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				fQueryType = 0;
				fCurType = 0;
				fClickButton = (Button)v;//获取当前对象
				// 与上面不同,此方法需要每次显示时现清除Popuwindow中的格子再对其设置,不然就你会发现越添加越长
				mPopu.clearPopuItem();
				// Top-level areas are the rows whose FieldId is "0".
				for (int i = 0; i < lstArea.size(); i++)
				{
					Map<String, String> m = lstArea.get(i);
					String strParentId = m.get("FieldId");
					String strAreaId = m.get("AreaId");
					String strAreaName = m.get("AreaName");
					if (strParentId.equals("0"))
					{
						PopuItem item = new PopuItem(Integer.valueOf(strAreaId), strAreaName);
						mPopu.addPopuItem(item);
					}
				}
				//显示在其底部(省一行)
				mPopu.show(v);
				//设置PopuWindow显示的动画
				mPopu.setAnimStyle(4);
			}
		});
		//市
		btnNearCity = (Button) findViewById(R.id.near_City);
		btnNearCity.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				fQueryType = 0;
				fCurType = 0;
				fClickButton = (Button)v;
				mPopu.clearPopuItem();
				// The parent is the province button's tag, which stays 16 until a province is
				// picked. toString turns the Integer tag into the string form of FieldId.
				String strPId = btnNearProvince.getTag().toString();//获取省的AreaId
				for (int i = 0; i < lstArea.size(); i++)
				{
					Map<String, String> m = lstArea.get(i);
					String strParentId = m.get("FieldId");
					String strAreaId = m.get("AreaId");
					String strAreaName = m.get("AreaName");
					if (strParentId.equals(strPId))
					{
						PopuItem item = new PopuItem(Integer.valueOf(strAreaId), strAreaName);//区域
						mPopu.addPopuItem(item);
					}
				}								
				//显示在其底部
				mPopu.show(v);
				//设置PopuWindow显示的动画
				mPopu.setAnimStyle(4);
			}
		});
		//县
		btnNearCounty = (Button)findViewById(R.id.near_County);
		btnNearCounty.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				fQueryType = 2;
				fCurType = 2;
				fClickButton = (Button)v;
				mPopu.clearPopuItem();
				// Same lookup one level down, with the city tag (15 by default) as parent; a pick
				// here sets fAreaId.
				String strPId = btnNearCity.getTag().toString();
				for (int i = 0; i < lstArea.size(); i++)
				{
					Map<String, String> m = lstArea.get(i);
					String strParentId = m.get("FieldId");
					String strAreaId = m.get("AreaId");
					String strAreaName = m.get("AreaName");
					if (strParentId.equals(strPId))
					{
						PopuItem item = new PopuItem(Integer.valueOf(strAreaId), strAreaName);
						mPopu.addPopuItem(item);
					}
				}								
				//显示在其底部
				mPopu.show(v);
				//设置PopuWindow显示的动画
				mPopu.setAnimStyle(4);
			}
		});

		// Default tags let the city and county popups list areas before any province or city is
		// chosen.
		btnNearCity.setTag(15);//默认值		
		btnNearCounty.setTag(Integer.valueOf(fAreaId));
		btnNearProvince.setTag(16);

		//附近
		Button btnNear = (Button)findViewById(R.id.near);
		btnNear.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View arg0) { 
				try{
					// Without any fix, this falls back to the CDMA cell's base-station position,
					// which Android reports in quarter arc-seconds. Dividing by 14400 gives
					// degrees, so 432000 becomes 30.0. On a non-CDMA phone the cast throws, and
					// the coordinates stay 0.
					if(longitude == 0 && latitude==0)
					{
						tm =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);//取得相关系统服务
						location = (CdmaCellLocation)tm.getCellLocation();//转型为电信的
						latitude = location.getBaseStationLatitude()/14400.0;//获取纬度
						longitude = location.getBaseStationLongitude()/14400.0;//获取经度
					}
				}catch(Exception ex){}
				listIndex = 0;
				NearShopList.clear();
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
				// A nearby search ignores area and industry and always uses iType 1, whatever
				// filter was picked before.
				NearThread nearThread = new NearThread() ;
				nearThread.IndustryId = "0";
				nearThread.AreaId = "0";
				nearThread.la = Double.toString(latitude);
				nearThread.lo = Double.toString(longitude);
				nearThread.iType = 1;
				nearThread.start();
			}
		});
	}

	/**
	 * Runs on the main thread after each NearThread. An empty fResult means the request failed,
	 * and "-1" means no rows, with a message chosen by fQueryType. Any other reply is parsed into
	 * lstData under a header string: regularly visited for type 3, nearby otherwise.
	 */
	Runnable runnableUi=new Runnable(){ 
		@Override   
		public void run() {
			if (fResult.equals("")) 
				Toast.makeText(getApplicationContext(), "请检查网络是否连通！", Toast.LENGTH_SHORT).show();
			else if (fResult.equals("-1")) {
				String strInfo = "";
				if (fQueryType == 0) strInfo = "对不起，没有附近的商家!";
				else if (fQueryType == 1 || fQueryType == 2) strInfo = "对不起，没有符合你所查询的商家!";
				else if (fQueryType == 3) strInfo = "对不起，您最近没有经常光顾的店!";
				else if (fQueryType == 4) strInfo = "对不起，您没有收藏商家!";
				Toast.makeText(getApplicationContext(), strInfo, Toast.LENGTH_SHORT).show();
			} else {
				try {
					String str = "";
					if (fQueryType == 3) {
						str = getResources().getString( R.string.regularly_shop);
					}
					else{
						str = getResources().getString( R.string.near_shop);
					}
					// If parsing throws, lstData keeps the previous result, and that result is
					// shown again.
					lstData = Json.getNearShopJSONArray(str,fResult);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Each new result starts the list at its first page with a new adapter, even when
				// two searches overlap.
				listIndex = 0;
				NearShopList.clear();
				getData();
				mAdapter = new NearByAdapter(NearShop.this, NearShopList);
				listView.setAdapter(mAdapter);
			}
		}  
	};


	/**
	 * Appends the next page of at most PageCount rows from lstData to NearShopList, advancing
	 * listIndex once per row. With 23 rows, three calls add rows 0-9, 10-19, then 20-22; the third
	 * ends at the list size because only 3 rows remain. A fourth call finds listIndex 23 past the
	 * last index 22 and adds nothing, and an empty lstData adds nothing.
	 */
	private void getData() {
		int iCount = 0;

		if (listIndex <= lstData.size()-1)
		{
			if (lstData.size()-listIndex >= PageCount)
				iCount = listIndex + PageCount;
			else
				iCount = lstData.size();
			
			for (int i = listIndex; i < iCount; i++)
			{
				Map<String, String> m = lstData.get(i);
				listIndex = listIndex + 1;
				NearShopList.add(m);
			}
		}
	}


	/**
	 * After 1.5 s, rebuilds the first page from the cached lstData without a new request, and
	 * turns loading more back on.
	 */
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				//设置刷新完成
				listIndex = 0;
				NearShopList.clear();
				getData();
				mPullDownView.onRefreshComplete();
				mPullDownView.setMore(true);
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
			}
		}, 1500);//延时

	}

	/**
	 * After 1.5 s, appends the next page. More stays on only while listIndex is below the row
	 * count: 20 of 23 keeps it on, and 23 of 23 turns it off.
	 */
	public void onLoadMore() { 
		mHandler.postDelayed(new Runnable() {
			public void run() {
				//设置加载完成
				getData();
				mPullDownView.onLoadMoreComplete();
				if (listIndex < lstData.size()){
					mPullDownView.setMore(true);
				}
				else{
					mPullDownView.setMore(false);  
				}
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
			}
		}, 1500);//延时
	}
	
	/**
	 * Carries one request's parameters, which the caller sets before start(); userId is read from
	 * the activity.
	 */
	class NearThread extends Thread {
		public Integer iType;
		public String IndustryId;
		public String AreaId;
		public String la;
		public String lo;
		public String favIds;
			@Override
			public void run() {
				try {
					GetHtmlResult getHtmlResult = new GetHtmlResult();
					// fResult is one field shared by every search, and runnableUi reads it when it
					// runs, not when it was posted.
					fResult = getHtmlResult.GetNearShop(iType,IndustryId,AreaId,la,lo,userId,favIds);
				} catch (Exception ex) {
					ex.printStackTrace();
					fResult = "";
				}
				// Always posted to the main thread, even when the request threw. runnableUi then
				// shows the network message.
				mHandler.post(runnableUi);
		}
	  }
}
