/*
 * Runs the buyer's home screen: it tracks the phone's position, loads nearby shops and shows them
 * ten at a time in a pull-to-refresh list, and opens the search, shop-list, shop-detail,
 * personal-centre and payment screens. A worker thread writes the server reply into fResult and
 * posts runnableUi to mHandler, which parses it into lstData; getData then pages it into
 * NearShopList, and onRefresh and onLoadMore repeat that paging on the main thread. A second
 * thread fills lstArea for the district popup. Coordinates, city and address come from the
 * location listener and are copied into every launched intent. A scanned code is decrypted and
 * passed on to PayActivity.
 */
package com.evrirel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evrirel.json.Json;
import com.evrirel.obj.AESHelper;
import com.evrirel.obj.NearByAdapter;
import com.evrirel.person.PersonalCenter;
import com.evrirel.popupwindow.PopuItem;
import com.evrirel.popupwindow.PopuJar;
import com.evrirel.widget.PullDownListView;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyMainPage extends Activity implements PullDownListView.OnRefreshListioner{

	private LocationClient locationClient = null;
	private double latitude = 0;
	private double	longitude = 0;
	/**
	 * Scan span in milliseconds: the location client reports a new fix about every 1.1 seconds
	 * while started.
	 */
	private static final int UPDATE_TIME = 1100;
	private static int LOCATION_COUTNS = 0;
	private PullDownListView mPullDownView;
    private Handler mHandler = new Handler();
    private NearThread nearThread ;
    /**
     * Raw server reply written by NearThread and read by runnableUi. An empty string marks a
     * failed request and "-1" marks no shops.
     */
    private String fResult;
    /**
     * Every shop parsed from the last reply. NearShopList holds only the part already paged in,
     * and listIndex counts how many of these have been moved there.
     */
    private List<Map<String, String>> lstData = new ArrayList<Map<String, String>>();   
    private ListView listView ;
    private Integer listIndex;
    private String fAreaResult;
    private int fSubType;
    private NearByAdapter mAdapter;
    List<Map<String, String>> NearShopList;
    private List<Map<String, String>> lstArea = new ArrayList<Map<String, String>>();    
    /**
     * Updated by the location listener on every fix, including fixes whose coordinates are
     * ignored.
     */
    private String fAddr; // 当前地址
    private String fAreaId;
    private String fCity;
    
	private String buyerId;
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long firstTime=0; 
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	
		switch (keyCode) {      
			case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();         
            // Example: a press at 5000 ms only shows the hint and stores 5000; a second press at
            // 6500 ms is 1500 ms later, so the user id is cleared and the process exits.
            if (secondTime - firstTime > 2000) {                                         //如果两次按键时间间隔大于2秒，则不退出
            	Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;//更新firstTime
                return true;  
            } else {
            	CommonHelper.UserId="";
            	System.exit(0);
            }                                                            //两次按键小于2秒时，退出应用   
		
		}
  
		// Keys other than back, and a back press that exits, fall through to the default handling.
		return super.onKeyUp(keyCode, event);
	}		
	
	
	// -----------下面是列表处理---------------
    Runnable runnableUi=new  Runnable(){  
    	// Runs on the main thread because NearThread posts it to mHandler, so it may touch the
    	// list views.
    	public void run() {  
           	if (fResult.equals(""))
           	{
        		Toast.makeText(getApplicationContext(), "请检查网络是否连通！", Toast.LENGTH_SHORT).show();
           	}
           	else if (fResult.equals("-1"))
           	{            		
        		String strInfo = "对不起，没有附近的商家!";
        		Toast.makeText(getApplicationContext(), strInfo, Toast.LENGTH_SHORT).show();            		
           	}
    		else
    		{       			
    			try{
    				String str = getResources().getString(R.string.near_shop);
    				// The near_shop resource string is passed to the parser together with the
    				// reply. If parsing throws, lstData keeps its earlier contents and the list is
    				// still built from them.
    				lstData = Json.getNearShopJSONArray(str, fResult);
    	
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        		
        		// Moves the first page, at most 10 shops, into NearShopList before a new adapter
        		// is created over that list.
        		getData();
        		mAdapter = new NearByAdapter(BuyMainPage.this,NearShopList);  	
        		listView.setAdapter(mAdapter);  
        		}
    			
    	}      
   };
   
   	@Override
   	protected void onResume() {
   		// Tells the existing adapter to redraw when the screen comes back, so the list reflects
   		// any change made to NearShopList in the meantime.
   		if(mAdapter != null) {
   			mAdapter.notifyDataSetChanged();
   		}
   		super.onResume();
   		// Location updates run only while the screen is visible: they restart here and stop in
   		// onPause.
   		if (locationClient != null && !locationClient.isStarted()) {
   			locationClient.start();
   		}		
   	}
   	
   	@Override
   	protected void onPause() {
   		super.onPause();
   		if (locationClient != null && locationClient.isStarted()) {
           	locationClient.stop();
   		}	
   		
   	}
   	
   	
   	@Override
   	protected void onDestroy() {
   		super.onDestroy();
   		// The client is stopped and dropped only if it is still running at this point.
   		if (locationClient != null && locationClient.isStarted()) {
           	locationClient.stop();
           	locationClient = null;
   		}
   	}	
   	
   	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature has to be requested before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Display TheDisplay= this.getWindowManager().getDefaultDisplay(); 
        // Screen width is stored in a shared static so other screens can read it.
        CommonHelper.ScreenWith = TheDisplay.getWidth();  
        setContentView(R.layout.buyer_menu);   


        mPullDownView = (PullDownListView) findViewById(R.id.sreach_list);
        mPullDownView.setRefreshListioner(this);
        listView = mPullDownView.mListView;	
        mPullDownView.setMore(true);
      		
        
		
		// 手机的位置处理
		longitude = this.getIntent().getDoubleExtra("lo", 0);
		// Start from the coordinates sent by the caller, or 0 if none were sent. They are also
		// copied to CommonHelper for other screens to use.
		latitude = this.getIntent().getDoubleExtra("la", 0);
		CommonHelper.longitude = longitude;
		CommonHelper.latitude = latitude;
		
		// 1)查找
		EditText etFind = (EditText)this.findViewById(R.id.etFind);
		etFind.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//加下划线
		etFind.getPaint().setAntiAlias(true);        //抗锯齿
        etFind.setOnClickListener(new OnClickListener() {           
        public void onClick(View arg0) {
           Intent intent = new Intent(BuyMainPage.this,SearchShop.class);            
           startActivity(intent);
          }
        } );  		
		
		//--------------------------------------------		
		// 当前消费者位置信息处理------------------------
		fAddr = "";
		fCity = "";
        locationClient = new LocationClient(this);
		//设置定位条件
		LocationClientOption option = new LocationClientOption();
		// Asks for coordinates in the bd09ll system and prefers network positioning. With the
		// address type set to "all", getAddrStr can return the street address used as fAddr.
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.NetWorkFirst); 				        
		option.setProdName("xfb"); 
		option.setScanSpan(UPDATE_TIME);
		option.setAddrType("all");// 返回地址信息
        
		locationClient.setLocOption(option);
		// start begins the periodic updates and requestLocation asks for one fix at once. The
		// listener is registered after both calls.
		locationClient.start(); // 发起请求定位
		locationClient.requestLocation(); // 请求一次定位
		locationClient.registerLocationListener(new BDLocationListener() {
			
			@Override
			public void onReceivePoi(BDLocation bdLocation) {

			}
			
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				if (bdLocation != null) {
					
					// Only these location types replace latitude, longitude and city. Any other
					// result still updates the address below.
					if (bdLocation.getLocType() == 68 || bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
						latitude = bdLocation.getLatitude();
						longitude = bdLocation.getLongitude();
						fCity = bdLocation.getCity();
						
					}
					
					fAddr = bdLocation.getAddrStr();
				}

			}
		});
		
		
		
        
        // 后台读取区域信息
        new Thread()
        {
        	// Loads the area list off the main thread. On failure lstArea stays as it was, an
        	// empty list at first, so the district popup has nothing to show.
        	public void run()
        	{
        		try{
	        		GetHtmlResult getHtmlResult = new GetHtmlResult();
	        		fAreaResult = getHtmlResult.GetArea();   
	  			
	        		lstArea = Json.getAreaJSONArray(fAreaResult);
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        		
        	}
        }.start();	
        
      	//---popu
      	final PopuJar mPopu = new PopuJar(this,1);
      	mPopu.setOnPopuItemClickListener(new PopuJar.OnPopuItemClickListener() {
      		@Override
      		public void onItemClick(PopuJar source, int pos, int actionId) {
      			mPopu.getPopuItem(pos);			
      			fAreaId = Integer.toString(actionId);
      			
      				// 下一步，需要调用一个新的界面
      				Intent intent = new Intent(BuyMainPage.this,NearShop.class);
      			    intent.putExtra("UserId", CommonHelper.UserId);
      			    intent.putExtra("type", 2); // 区域
       			    intent.putExtra("la", latitude);
       			    intent.putExtra("lo", longitude);	
       			    intent.putExtra("addr", fAddr);							    
      			    intent.putExtra("areaId", actionId);   
       				startActivity(intent);			
      			
      			
      			
      		}
      	});     

       	
	// -----------附近商家列表---	
   	NearShopList = new ArrayList<Map<String, String>>();          
    // From here listView refers to near_xListView. runnableUi sets its adapter, and its rows open
    // the shop detail screen.
    listView = (ListView) findViewById(R.id.near_xListView);   
 
    
    listView.setOnItemClickListener(new OnItemClickListener() { 
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    // Each row is a map parsed from the server reply, and its "Shop_id" value becomes the shopId
    // extra.
    String strShopId = (String)(((HashMap<String, Object>)(listView.getItemAtPosition(arg2) )).get("Shop_id"));		
	Intent intent = new Intent(BuyMainPage.this,ShopDetail.class);			
	intent.putExtra("shopId", strShopId); // 商家ID
	startActivity(intent);         
    }	 
    });    
    
   	
    // Paging starts from the first shop for the first reply.
    listIndex = 0;
    NearShopList.clear();
    
    nearThread = new NearThread();
    nearThread.IndustryId = "0"; // 所有行业
    nearThread.AreaId = "0"; // 所有区域
    // The coordinates are turned into strings now, so the query uses the values held at this
    // moment, which start as the intent extras.
    nearThread.la = Double.toString(latitude);
    nearThread.lo = Double.toString(longitude);    
    // Queries every industry ("0") and every area ("0") with request type 1.
    nearThread.iType = 1;
        
    // The reply comes back through runnableUi. Nothing is shown in the list until then.
    nearThread.start();
   	
   	
        

        
        
        
	//--------------------------------------------
		Button btnPerson = (Button)this.findViewById(R.id.btnPersonCenter);
		btnPerson.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BuyMainPage.this,PersonalCenter.class);
				startActivity(intent);
			}			
		});	
		
        Button btnPay = (Button) this.findViewById(R.id.btnMainPay);
        // CodeClickListener sends users who are not logged in to the login screen and otherwise
        // opens the code scanner.
        btnPay.setOnClickListener(new CodeClickListener());	
        
        Button btnNear = (Button) this.findViewById(R.id.btnMainDiscount);
        btnNear.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BuyMainPage.this,NearShop.class);
			    intent.putExtra("UserId", CommonHelper.UserId);
			    intent.putExtra("type", 0);
			    intent.putExtra("la", latitude);
			    intent.putExtra("lo", longitude);	
			    intent.putExtra("addr", fAddr);				    
				startActivity(intent);
			}        	
        });
        
        
        
        Button btnNearConsumers = (Button) this.findViewById(R.id.btnNearConsumers);
        btnNearConsumers.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				// An empty user id means nobody is logged in, so the login screen is opened
				// instead of the shop list.
				if (CommonHelper.UserId.equals(""))
				{
					LoginMain();
				}
				else
				{
	
					Intent intent = new Intent(BuyMainPage.this,NearShop.class);
				    intent.putExtra("UserId", CommonHelper.UserId);
				    intent.putExtra("type", 0); // 附近
				    intent.putExtra("la", latitude);
				    intent.putExtra("lo", longitude);
				    intent.putExtra("addr", fAddr);				    
					startActivity(intent);
				}
			}			
		});
        
        Button btnArea = (Button) this.findViewById(R.id.btnArea);
        btnArea.setOnClickListener(new OnClickListener(){
			@Override				
			public void onClick(View arg0) {
				// Clears the popup first so that repeated taps do not add the same districts
				// again.
				mPopu.clearPopuItem();
				// Until a location fix supplies a city, a fixed default city name is used.
				if (fCity.equals(""))
					fCity = "郑州市";
				
 
			
				//添加item
				int i;
				String strParentId = "";
				// The first pass finds the row whose AreaName matches the city and keeps its
				// AreaId as the parent id. For example, if the city row has AreaId 5, the second
				// pass lists every row whose FieldId is 5.
				for(i=0;i< lstArea.size();i++)
				{
					Map<String, String> strMap = lstArea.get(i);
					String strAreaId = strMap.get("AreaId");
					String strAreaName = strMap.get("AreaName");
					
					if (strAreaName.equals(fCity))
					{
						strParentId = strAreaId;
						break;
					}
				}
				
				// lstArea is filled by the background area thread. Until then it is empty and the
				// popup lists nothing.
				for(i=0;i< lstArea.size();i++)
				{
					Map<String, String> strMap = lstArea.get(i);
					String strFieldId = strMap.get("FieldId");
					String strAreaId = strMap.get("AreaId");
					String strAreaName = strMap.get("AreaName");
					
					if (strFieldId.equals(strParentId))
					{
						PopuItem item = new PopuItem(Integer.valueOf(strAreaId), strAreaName);
						mPopu.addPopuItem(item);
					}
				}				
				
				
				
				mPopu.show(arg0);
				mPopu.setAnimStyle(4);			
			}        	
        });
        
        // Top category grid with five entries. Each entry's text comes from a string resource, and
        // ItemClickListener compares that text against the same resources to work out the kind.
        GridView gridview = (GridView)this.findViewById(R.id.gridview);
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        
        for(int i=1;i<=5;i++) 
        {

        	  HashMap<String, Object> map = new HashMap<String, Object>();
        	  
        	  if (i == 1)
        	  {
        	        map.put("ItemImage", R.drawable.type_food);
        	        map.put("ItemText", this.getResources().getString(R.string.type_food));
        	  }
        	  if (i == 2)
        	  {
      	        map.put("ItemImage", R.drawable.type_ktv);
      	        map.put("ItemText", this.getResources().getString(R.string.type_ktv));
        	  }
        	  if (i == 3)
        	  {
        	        map.put("ItemImage", R.drawable.type_shop);
        	        map.put("ItemText", this.getResources().getString(R.string.type_shop));
        	  }
        	  if (i == 4)
        	  {
       	        map.put("ItemImage", R.drawable.type_other);
       	        map.put("ItemText", this.getResources().getString(R.string.type_other));
        	  }
        	  if (i == 5)
        	  {
      	        map.put("ItemImage", R.drawable.type_travel);
      	        map.put("ItemText", this.getResources().getString(R.string.type_travel));
        	  }        	     	        
        	  lstImageItem.add(map);
        }
        
        //生成适配器的ImageItem 与动态数组的元素相对应
        SimpleAdapter saImageItems = new SimpleAdapter(this, 
        		lstImageItem,
        		R.layout.menu_grid_item,
            new String[] {"ItemImage","ItemText"}, 
            new int[] {R.id.ItemImage,R.id.ItemText});
		
        gridview.setAdapter(saImageItems);
        gridview.setOnItemClickListener(new ItemClickListener());	
        int columns = 5;
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
         // Each column is a quarter of the screen width and there are five columns. On a
         // 1080-pixel screen that gives 270-pixel columns and a grid 1350 pixels wide, so the grid
         // is a quarter of a screen wider than the display. The sub grid below reuses the same
         // params.
         LayoutParams params = new LayoutParams(dm.widthPixels/4 * columns, LayoutParams.WRAP_CONTENT);  
        gridview.setLayoutParams(params);  
        gridview.setColumnWidth(dm.widthPixels/4);  
        gridview.setStretchMode(GridView.NO_STRETCH);  
        gridview.setNumColumns(columns); 
        
      //----------子项目gridview---
        
        GridView subGridView = (GridView)this.findViewById(R.id.subgridview);
        ArrayList<HashMap<String, Object>> lstSubImageItem = new ArrayList<HashMap<String, Object>>();
        
        for(int i=1;i<=5;i++) 
        {
        	  HashMap<String, Object> map = new HashMap<String, Object>();        	  
        	  if (i == 1)
        	  {
        	        map.put("ItemImage", R.drawable.type_sub_hotel);
        	        map.put("ItemText", this.getResources().getString(R.string.type_sub_hotel));
        	  }
        	  if (i == 2)
        	  {
       	        map.put("ItemImage", R.drawable.type_sub_ktv);
      	        map.put("ItemText", this.getResources().getString(R.string.type_sub_ktv));
        	  }
        	  if (i == 3)
        	  {
        	        map.put("ItemImage", R.drawable.type_sub_hotpot);
        	        map.put("ItemText", this.getResources().getString(R.string.type_sub_hotpot));
        	  }
        	  if (i == 4)
        	  {
       	        map.put("ItemImage", R.drawable.type_sub_pedicure);
       	        map.put("ItemText", this.getResources().getString(R.string.type_sub_pedicure));
        	  }
        	  if (i == 5)
        	  {
      	        map.put("ItemImage", R.drawable.type_sub_bath);
      	        map.put("ItemText", this.getResources().getString(R.string.type_sub_bath));
        	  }
        	        	        
        	  lstSubImageItem.add(map);
        }
        
        //生成适配器的ImageItem 与动态数组的元素相对应
        SimpleAdapter saSubImageItems = new SimpleAdapter(this, 
        		lstSubImageItem,
        		R.layout.menu_grid_item,
            new String[] {"ItemImage","ItemText"}, 
            new int[] {R.id.ItemImage,R.id.ItemText});
		
        subGridView.setAdapter(saSubImageItems);
        subGridView.setOnItemClickListener(new ItemClickListener());	
        
        subGridView.setLayoutParams(params);  
        subGridView.setColumnWidth(dm.widthPixels/4);  
        subGridView.setStretchMode(GridView.NO_STRETCH);  
        subGridView.setNumColumns(columns);         
		
        Button btnShopVer = (Button)this.findViewById(R.id.btnShopVer);
        btnShopVer.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				LoginMain();
			}        	
        });
        
        
	}
		
	
	  /**
	   * finish only marks this screen to close, so starting MainActivity afterwards still works.
	   * The user id is cleared, so the user has to log in again.
	   */
	  private void LoginMain()
	    {
	    	// 退出当前页面，回到MainActivity
		  	finish();
		  	CommonHelper.UserId = "";
		  	Intent intent = new Intent(BuyMainPage.this,MainActivity.class);			
			startActivity(intent);
	    }
	    
	
	  /**
	   * Shared by both grids. It matches the tapped item's text against the ten category strings:
	   * top-grid entries set subtype 1 with kinds 1 to 5, and sub-grid entries set subtype 2 with
	   * kinds 1, 16, 7, 19 or 21.
	   */
	  class ItemClickListener implements OnItemClickListener{  
		  public void onItemClick(AdapterView<?> arg0,//The AdapterView where the click happened  
		        View arg1,//The view within the AdapterView that was clicked  
		        int arg2,//The position of the view in the adapter  
		        long arg3//The row id of the item that was clicked  
		        ) {  
			  HashMap<String, Object> item=(HashMap<String, Object>) arg0.getItemAtPosition(arg2);
			  
			  	Intent intent = new Intent(BuyMainPage.this,NearShop.class);
                if (item.get("ItemText").equals(getResources().getString(R.string.type_food)))
                {
                	intent.putExtra("kind", 1);
                	// fSubType is a field, so a text that matches none of the branches sends the
                	// subtype left by the previous tap.
                	fSubType = 1;
                }
                if (item.get("ItemText").equals(getResources().getString(R.string.type_ktv)))
                {
                	intent.putExtra("kind", 2);
                	fSubType = 1;
                }
                if (item.get("ItemText").equals(getResources().getString(R.string.type_shop)))
                {
                	intent.putExtra("kind", 3);
                	fSubType = 1;
                }
                if (item.get("ItemText").equals(getResources().getString(R.string.type_other)))
                {
                	intent.putExtra("kind", 4);
                	fSubType = 1;
                }
                if (item.get("ItemText").equals(getResources().getString(R.string.type_travel)))
                {
                	intent.putExtra("kind", 5);
                	fSubType = 1;
                }   
                
                if (item.get("ItemText").equals(getResources().getString(R.string.type_sub_hotel)))
                {
                	intent.putExtra("kind", 1);
                	fSubType = 2;
                }
                if (item.get("ItemText").equals(getResources().getString(R.string.type_sub_ktv)))
                {
                	intent.putExtra("kind", 16);
                	fSubType = 2;
                	
                }
                if (item.get("ItemText").equals(getResources().getString(R.string.type_sub_hotpot)))
                {
                	intent.putExtra("kind", 7);
                	fSubType = 2;
                }                
                if (item.get("ItemText").equals(getResources().getString(R.string.type_sub_pedicure)))
                {
                	intent.putExtra("kind", 19);
                	fSubType = 2;
                }                
                if (item.get("ItemText").equals(getResources().getString(R.string.type_sub_bath)))
                {
                	intent.putExtra("kind", 21);
                	fSubType = 2;
                }                        
                
			    intent.putExtra("UserId", CommonHelper.UserId);
			    intent.putExtra("type", 0); // 附近
			    intent.putExtra("subtype", fSubType);
			    intent.putExtra("la", latitude);
			    intent.putExtra("lo", longitude);
			    intent.putExtra("addr", fAddr);			    
				startActivity(intent);      		
		
		  }  
		  }  	  
	  
		class CodeClickListener implements OnClickListener{
			
			@Override
			public void onClick(View arg0) {
				
				if (CommonHelper.UserId.equals(""))
				{
					LoginMain();
				}
				else
				{
					// 扫描二维码
					Intent openCameraIntent = new Intent(BuyMainPage.this,CaptureActivity.class);
					// Request code 0. onActivityResult handles any result that comes back with
					// RESULT_OK.
					startActivityForResult(openCameraIntent, 0);	
				}
			}				
		}	  

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			if (resultCode == RESULT_OK) {
				Bundle bundle = intent.getExtras();
				// The scanner returns the scanned text in the "result" extra.
				String scanResult = bundle.getString("result");
								
				
				// 对结果进行解密和拆分
				try{
					scanResult = AESHelper.decrypt(scanResult, "YOUR_AES_KEY");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// A decryption error or a null result leaves the screen as it is, and nothing
					// is opened.
					return;
				}
				if (scanResult == null)
					return;
				
				String[] strArrResult = scanResult.split(";");
				// A payment code must split into at least 8 ';'-separated fields and begin with
				// the fixed marker. For example, a text with seven separators gives 8 fields. The
				// whole decrypted text is passed on, not the split fields.
				if (strArrResult.length >= 8 && strArrResult[0].equals("xiaofeibao"))
				{
					Intent intentPay = new Intent(BuyMainPage.this,PayActivity.class);
					intentPay.putExtra("PayInfo", scanResult);
					intentPay.putExtra("BuyerId", CommonHelper.UserId);
					startActivity(intentPay);			
				}
					
			}
		}
		
		/**
		 * The public fields must be set before start(), because run reads them on the worker
		 * thread.
		 */
		class NearThread extends  Thread{
			public String IndustryId;
			public String AreaId;
			public String la;
			public String lo;
			public Integer iType;
			
			public  void run() {
		    	try{
					GetHtmlResult getHtmlResult = new GetHtmlResult();

					// The network call runs here, off the main thread. Any exception is turned
					// into an empty reply, which runnableUi reports as a network problem.
					fResult = getHtmlResult.GetNearShop(iType, IndustryId, AreaId, la, lo, CommonHelper.UserId, "");
		
				}
				catch(Exception e)
				{
					e.printStackTrace();
					fResult = "";
				}
		    	
		    	// The result is handed back to the main thread, where runnableUi builds the list.
		    	BuyMainPage.this.mHandler.post(runnableUi);  
		    }	
		}	

		/**
		 * Moves the next page of at most 10 shops from lstData into NearShopList and advances
		 * listIndex past them. With 23 shops, calls take it from 0 to 10, 10 to 20, then 20 to 23,
		 * and later calls add nothing. lstData starts empty until a reply is parsed.
		 */
		private void getData() {
			int iCount;
			// The guard is false once every shop has been paged in, for example 23 of 23, and also
			// for an empty list, where 0 <= -1 fails.
			if (listIndex <= lstData.size() -1)
			{
				if (lstData.size() - listIndex >= 10 )
					iCount = listIndex + 10;
				else
					iCount = lstData.size();
				
				for (int i = listIndex; i<iCount; i++)
				{				
					Map<String, String> strMap = lstData.get(i);
					// listIndex moves in step with i, so after the loop it equals iCount.
					listIndex++;
					NearShopList.add(strMap);			
				}
			}	
		}


		@Override
		public void onRefresh() {
			// After a 1.5-second delay the list is rebuilt from the first page of the shops
			// already held in lstData. No new request is sent to the server.
			mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listIndex = 0;
                    NearShopList.clear();
                    getData();
                    mPullDownView.onRefreshComplete();
                    mPullDownView.setMore(true);
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                }
            }, 1500);			
			
		}

		@Override
		public void onLoadMore() {
			   // After a 1.5-second delay the next page is appended to NearShopList; for example,
			   // a list showing 10 shops grows to 20.
			   mHandler.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                    getData();
	                    mPullDownView.onLoadMoreComplete();
	                    // More pages stay enabled only while shops are left to show.
	                    // With 23 shops it turns off once listIndex reaches 23.
	                    if (listIndex < lstData.size()) {
	                        mPullDownView.setMore(true);
	                    } else {
	                        mPullDownView.setMore(false);
	                    }
	                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
	                }
	            }, 1500);			
		}		
	
}
