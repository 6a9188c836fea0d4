/*
 * Shows one shop, looked up by the "shopId" intent extra, with its text, picture, map marker,
 * product gallery and a paged list of recommended shops. It also offers favouriting, dialing and
 * sharing to WeChat. The detail is fetched twice: once by GetGoodsDataTask and once by a plain
 * thread that posts runnableUi. Both write fResult, and whichever draws first on the UI thread
 * wins through fDetailShown. NearThread fetches recommendations into fRecommendResult, and
 * runnableNear parses them into lstRecommendData. getData then copies pages of up to 5 into
 * NearShopList, which backs mAdapter. onRefresh and onLoadMore reset or extend those pages.
 */
package com.evrirel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.evrirel.json.Json;
import com.evrirel.obj.NearByAdapter;
import com.evrirel.service.ImageLoader;
import com.evrirel.widget.LoadingViewHandler;
import com.evrirel.widget.PullDownListView;
import com.evrirel.wx.CameraUtil;
import com.evrirel.wx.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShopDetail extends Activity  implements PullDownListView.OnRefreshListioner,IWXAPIEventHandler {
	/**
	 * Raw detail response, shared by the task and the detail thread. "" means no response yet or a
	 * failed request, and "-1" is a reply with no detail to show.
	 */
	private String fResult="";
	TextView tvTitle;
	TextView tvAddr;
	TextView tvTel;
	TextView tvDiscount;
	ImageView imageView;
	private CommonHelper cmHelper;
	private String shopId;
	private String fTel="";
	private String fCityId;
	/**
	 * Parsed detail rows. Only row 0 is ever read.
	 */
	private List<Map<String, String>> lstData;
	BaiduMap mBaiduMap ;
	TextView evDiscount;
	TextView evScore;
	ImageView imgScore;
	ImageView imgDiscount;
	LinearLayout layout;
	private ArrayList<HashMap<String, String>> goodsGalleryList;
	
	private NearThread nearThread;
	/**
	 * Raw recommendation response written by NearThread. It stays "" if the request fails.
	 */
	private String fRecommendResult="";
	
	private PullDownListView mPullDownView;
	private ListView listView;
	
	private NearByAdapter mAdapter;
	private Application mApplication; 
	private Integer PageCount = 10;
	
	MapView mMapView = null;
	GoodsListGalleryAdapter adapter;
	/**
	 * Both stay 0.0 until a detail response is parsed, so anything that reads them earlier gets
	 * zero.
	 */
	private double latitude = 0.0, longitude = 0.0;
	BitmapDescriptor bitmap;
	private Button btnShare;
	private IWXAPI api;
	
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	private SharedPreferences sp;
	private ImageButton btnFavoriate;
	private ListView near_xListView;
	/**
	 * Rows currently shown in the recommendation list. mAdapter holds this same list object, so
	 * clearing or appending here followed by notifyDataSetChanged updates the screen.
	 */
	List<Map<String, String>> NearShopList;
	/**
	 * Every parsed recommendation. getData copies from here into NearShopList in pages.
	 */
	private List<Map<String, String>> lstRecommendData = new ArrayList<Map<String, String>>();
	// Set once the task has shown the detail. The thread's copy of the same detail then leaves
	// the screen as the task set it.
	private boolean fDetailShown;
	
	private Handler mRecommendHandler;
	private Handler mHandler;
	/**
	 * Index in lstRecommendData of the next item getData will copy. It equals the number of rows
	 * already added since the last reset.
	 */
	private Integer listIndex;
	/**
	 * Posted to mHandler by the detail thread, so it runs on the UI thread. An empty result means
	 * the request failed. "-1" leaves the screen unchanged. Only the first row of the parsed list
	 * is used. Once the task has shown the detail, this does nothing.
	 */
	Runnable runnableUi=new  Runnable(){
		 public void run() {
			 if(fDetailShown) return;
			  //更新界面
			 if(fResult.equals("")){
				 Toast.makeText(getApplicationContext(), "请检查网络是否连通！", Toast.LENGTH_SHORT).show();
			 }else{
				 if(fResult.equals("-1")){
				 }else{
					 try{
						 lstData = Json.getShopDetailJSONArray(fResult);
						 tvTitle.setText(lstData.get(0).get("ShopName"));
						 tvAddr.setText("地址:" + lstData.get(0).get("ShopAdress"));
						 fTel=lstData.get(0).get("ShopTel");
						 fCityId=lstData.get(0).get("CityId");
						 tvDiscount.setText(lstData.get(0).get("event"));
						 // "1" shows the discount layout, and "0" or a missing key hides it. Any
						 // other value leaves visibility as it was.
						 if(lstData.get(0).containsKey("ShopClass")){
							 if(lstData.get(0).get("ShopClass").equals("1")){
								 layout.setVisibility(View.VISIBLE);
								 evDiscount.setVisibility(View.VISIBLE);
								 evScore.setVisibility(View.INVISIBLE);
							 }else if(lstData.get(0).get("ShopClass").equals("0")){
								 layout.setVisibility(View.GONE);
								 evDiscount.setVisibility(View.INVISIBLE);
								 evScore.setVisibility(View.INVISIBLE);
							 }
						 }else{							 
							layout.setVisibility(View.GONE);
							evDiscount.setVisibility(View.INVISIBLE);
							evScore.setVisibility(View.INVISIBLE);
						 }
						 
						 cmHelper.mNearByBitmap.display(imageView, lstData.get(0).get("ShopPic"));
						 
						 // Double.valueOf throws on a missing or non-numeric coordinate. The catch
						 // below then skips the map update, after the text fields are already set.
						 longitude = Double.valueOf(lstData.get(0).get("longitude"));
						 latitude = Double.valueOf(lstData.get(0).get("latitude"));
						 LatLng point = new LatLng(latitude, longitude);
						 // Centres the map on the shop at zoom 18 and drops a marker there. Each
						 // successful pass adds another overlay.
						 MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(18).build();
				         MapStatusUpdate mMapStatusUpdate  = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				         mBaiduMap.setMapStatus(mMapStatusUpdate);
				         bitmap = BitmapDescriptorFactory
					                .fromResource(R.drawable.icon_marka);
				         OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(9).draggable(true);
				         mBaiduMap.addOverlay(option);
						 
					 }catch(Exception e){
						 e.printStackTrace();
					 }
				 }
			 }
		 }};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK must be initialized before setContentView inflates the MapView in the
		// layout.
		SDKInitializer.initialize(getApplicationContext());
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
		setContentView(R.layout.shop_detail);		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		shopId = this.getIntent().getStringExtra("shopId");		
		// onPreExecute runs inside execute() and opens the loading dialog. onPostExecute is queued
		// on the UI thread, so it cannot run until onCreate returns and the views looked up below
		// are assigned.
		GetGoodsDataTask task = new GetGoodsDataTask(this);
		task.execute("", "", null);	
		NearShopList = new ArrayList<Map<String, String>>();
		mPullDownView = (PullDownListView) findViewById(R.id.sreach_list);
		mPullDownView.setRefreshListioner(this);
        listView = mPullDownView.mListView;
        mPullDownView.setMore(true);
        layout = (LinearLayout) findViewById(R.id.layDisCount2);
        near_xListView = (ListView) findViewById(R.id.near_xListView);
        this.near_xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Reads the "Shop_id" of the clicked row and opens another ShopDetail for that shop on
        	// top of this one.
        	String strShopId = ((HashMap<String,String>)listView.getItemAtPosition(position)).get("Shop_id") ;
    		
             Intent intent = new Intent(ShopDetail.this, ShopDetail.class);
             
             intent.putExtra("shopId", strShopId);
             startActivity(intent);		            	
          }

        });
        
		Button btnShopMap = (Button) findViewById(R.id.btnShopMap);
		btnShopMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ShopDetail.this, ShopMap.class);				 
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
		});
		
        Button btnBack = (Button)findViewById(R.id.btnLeft);
	    btnBack.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v)
        	{
        	  finish();
        	}
        });      
        TextView tvTopTitle = (TextView)findViewById(R.id.tvTopTitle);
        tvTopTitle.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v)
        	{
        	  finish();
        	}
        });  
        
        //打开拨号程序
        Button btnDial = (Button)findViewById(R.id.btnDial);
        btnDial.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v)
        	{
        	  // fTel stays "" until a detail response is shown, so tapping before the load
        	  // finishes only shows the toast.
        	  if(fTel.equals("")){
        		  Toast.makeText(ShopDetail.this, "没有联系电话！", Toast.LENGTH_SHORT).show();
        	  }
        	  else{
	        	  // ACTION_DIAL opens the dialer with the number filled in. It does not place the
	        	  // call.
	        	  Intent intent = new Intent(Intent.ACTION_DIAL, 
	    	                Uri.parse("tel:" + fTel)); 
	    	  		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	  		startActivity(intent); 
        	  } 
        	}
        });  
        
        btnShare = (Button)findViewById(R.id.imgShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v)
        	{
        		try{
        			// The outer catch turns any failure in building or sending the request into a
        			// single toast. A failed thumbnail only skips msg.thumbData, and the message
        			// is still sent.
        			api.registerApp("YOUR_WECHAT_APP_ID");
        			WXWebpageObject webpage = new WXWebpageObject();
        			 // The shared link carries fCityId and shopId. fCityId is set when the detail
        			 // is shown.
        			 webpage.webpageUrl = "http://shop.example/read_shop.aspx?city_id=" + fCityId + "&id=" + shopId;
        			 WXMediaMessage msg = new WXMediaMessage(webpage);
        			 msg.title = "消费宝";
        			 msg.description = tvTitle.getText().toString();
        			  try{
        				 Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.send_music_thumb);
        				 msg.thumbData = Util.bmpToByteArray(thumb, true);    
        			  }
        			  catch (Exception e){
        				  e.printStackTrace();
        				  Toast.makeText(ShopDetail.this, "发送失败。", Toast.LENGTH_SHORT).show();
        			  }
        			           
        			 SendMessageToWX.Req req = new SendMessageToWX.Req();
        			 req.transaction = buildTransaction("webpage");
        			 req.message = msg;
        			 // Posts the link to the WeChat timeline rather than to a single chat.
        			 req.scene = SendMessageToWX.Req.WXSceneTimeline;
        			 api.sendReq(req);
        		 }
        		 catch (Exception e){
        			 Toast.makeText(ShopDetail.this, "请先安装微信。", Toast.LENGTH_SHORT).show();
        		 }
        	}
        });  
        btnFavoriate = (ImageButton)findViewById(R.id.btnFavoriate);
    	// A shop counts as a favourite when the key "favId" + shopId exists in the "Favoriate"
    	// preferences. For shopId "42" the key is "favId42" and the stored value is "42".
    	sp = getSharedPreferences("Favoriate",Context.MODE_PRIVATE); 
    	updateFavoriate(shopId);
    	
		btnFavoriate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				String strId = "favId" + shopId;
				SharedPreferences.Editor  editor  =  sp.edit();  
				// Each click toggles the key: it adds the key if absent and removes it if present.
				// It commits before updateFavoriate redraws the button from the new state.
				if(!sp.contains(strId)) {  
				    //存入
					editor.putString("favId" + shopId,shopId);  
					editor.commit();  
					Toast.makeText(ShopDetail.this, "已收藏本商家！", Toast.LENGTH_SHORT).show();
				}else{  
				    //如果包含该键时，删除它
					editor.remove(strId);  
					editor.commit();
					Toast.makeText(ShopDetail.this, "已取消商家收藏！", Toast.LENGTH_SHORT).show();
				}  
				updateFavoriate(shopId);
			}
		}); 
        
       
		// Created before any result can arrive, because runnableUi and onPostExecute both call
		// cmHelper.mNearByBitmap, and both run only after onCreate finishes.
		cmHelper = new CommonHelper();
		cmHelper.initNearByBitmap(getApplicationContext());
        
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvAddr = (TextView) findViewById(R.id.SellerAddr);
        tvTel = (TextView) findViewById(R.id.SellerTel);
        imageView = (ImageView) findViewById(R.id.img);
        tvDiscount = (TextView) findViewById(R.id.SellerDiscount);
        evDiscount = (TextView) findViewById(R.id.evDisCount);
        evScore = (TextView) findViewById(R.id.evScore);
        // Both handlers are bound to the UI thread and must exist before the threads that post to
        // them are started below.
        mHandler = new Handler();
		mRecommendHandler = new Handler();
		 listIndex=0;
		NearShopList.clear();
		nearThread = new NearThread();
		nearThread.IndustryId = "0";
		nearThread.AreaId = "0";
		// latitude and longitude have not been parsed yet at this point, so la and lo are both
		// "0.0".
		nearThread.la = Double.toString(latitude);
		nearThread.lo = Double.toString(longitude);
		nearThread.iType = 6;
		nearThread.start();
		// Second detail fetch. It posts runnableUi even when the request throws, and fResult then
		// keeps whatever value it held before, such as "" or the task's result.
		new Thread(){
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
	@Override
	public void onReq(BaseReq req) {
		
	}
	@Override
	public void onResp(BaseResp resp) {		
		// Maps the SDK response code to a message resource, and any unlisted code falls to
		// errcode_unknown. The int passed to Toast.makeText is a string resource id, not text.
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Makes a per-request id from the type and the current milliseconds. For "webpage" at millis
	 * 1234 it returns "webpage1234", and for null it returns "1234".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/**
	 * Fetches the detail off the UI thread and draws it, with the loading dialog shown from
	 * onPreExecute until onPostExecute dismisses it.
	 */
	class GetGoodsDataTask extends AsyncTask<String, String, JSONObject> {

		private Activity mActivity;
		private String mServer;
		
		public GetGoodsDataTask(Activity activity) {
			mActivity = activity;
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			mServer  = params[0];
			
			JSONObject page = null;
			try {
			     GetHtmlResult getHtmlResult = new GetHtmlResult();
			     fResult = getHtmlResult.GetShopDetail(shopId);
			     page = new JSONObject(fResult);
			} catch (Exception e) {
			}
			
			return page;
		}

		@Override
		protected void onPostExecute(JSONObject page) {
				 // Same "" and "-1" handling as runnableUi, except that "-1" shows a toast here.
				 if(fResult.equals("")){
					 Toast.makeText(getApplicationContext(), "请检查网络是否连通！", Toast.LENGTH_SHORT).show();
				 }else{
					 if(fResult.equals("-1")){
						 Toast.makeText(getApplicationContext(), "您还没有消费记录！", Toast.LENGTH_SHORT).show();
					 }else{
					   try{
						 // Set before parsing, so a parse failure below still stops runnableUi
						 // from drawing this detail.
						 fDetailShown = true;
						 lstData = Json.getShopDetailJSONArray(fResult);
						 tvTitle.setText(lstData.get(0).get("ShopName"));
						 tvAddr.setText(lstData.get(0).get("ShopAdress"));
						 fTel=lstData.get(0).get("ShopTel");
						 fCityId=lstData.get(0).get("CityId");
						 tvDiscount.setText(lstData.get(0).get("event"));
						 if(lstData.get(0).containsKey("ShopClass")){
							 if(lstData.get(0).get("ShopClass").equals("1")){
								 layout.setVisibility(View.VISIBLE);
								 evDiscount.setVisibility(View.VISIBLE);
								 evScore.setVisibility(View.INVISIBLE);
							 }else if(lstData.get(0).get("ShopClass").equals("0")){
								 layout.setVisibility(View.GONE);
								 evDiscount.setVisibility(View.INVISIBLE);
								 evScore.setVisibility(View.INVISIBLE);
							 }
						 }else{							 
							layout.setVisibility(View.GONE);
							evDiscount.setVisibility(View.INVISIBLE);
							evScore.setVisibility(View.INVISIBLE);
						 }
						 
						 // Zkl overrides the visibility chosen from ShopClass. "10" hides the
						 // discount, and any other value is shown inside the label, so "8.5"
						 // produces a label around 8.5.
						 if(lstData.get(0).containsKey("Zkl")){
							 String strDiscount = lstData.get(0).get("Zkl");
							 if(strDiscount.equals("10")){
								 layout.setVisibility(View.GONE);
								 evDiscount.setVisibility(View.INVISIBLE);
							 }else{
								 evDiscount.setText("会员" + strDiscount + "折");
								 layout.setVisibility(View.VISIBLE);
								 evDiscount.setVisibility(View.VISIBLE);
							 }
							 
						 }else{
							 layout.setVisibility(View.GONE);
							 evDiscount.setVisibility(View.INVISIBLE);
						 }
						 if(lstData.get(0).containsKey("Jfl")){
							 String strScore = lstData.get(0).get("Jfl");
							 evScore.setText("积分" + strScore + "%");
						 }else{
							 evScore.setText("会员积分");
						 }
						 Gallery gallery = (Gallery) findViewById(R.id.goods_gallery);
						 String strProduct = lstData.get(0).get("ShopProduct");
						 // ShopProduct "0" means no product images. Otherwise it is a
						 // comma-separated list. "a.jpg,b.jpg" gives two gallery entries, each
						 // using the same URL for all three keys.
						 if(!strProduct.equals("0")){
							 goodsGalleryList = new ArrayList<HashMap<String, String>>();
							 String[] arrProduct = strProduct.split(",");
							 for(int i = 0 ; i <arrProduct.length;i++){
								 HashMap<String, String> map = new HashMap<String, String>();
								 map.put("thumb_url", arrProduct[i]);
								 map.put("medium_url", arrProduct[i]);
								 map.put("img_original", arrProduct[i]);
								 goodsGalleryList.add(map);
							 }
					    
						    adapter = new GoodsListGalleryAdapter(mActivity, goodsGalleryList);
						    gallery.setAdapter(adapter);
						    // Starts the gallery on its second entry.
						    gallery.setSelection(1);
						 }else{
							 //取消gallery占位
							 TextView tvShopPics = (TextView) findViewById(R.id.shopPics);
							 // With no products, the caption and the gallery are collapsed to zero
							 // height instead of being removed.
							 LinearLayout.LayoutParams layPara = (LinearLayout.LayoutParams)tvShopPics.getLayoutParams();							 
							 layPara.height = 0;
							 tvShopPics.setLayoutParams(layPara);	
							 
							 LinearLayout.LayoutParams layParaGal = (LinearLayout.LayoutParams)gallery.getLayoutParams();							 
							 layParaGal.height = 0;
							 gallery.setLayoutParams(layParaGal);
						 }
						 
						 cmHelper.mNearByBitmap.display(imageView, lstData.get(0).get("ShopPic"));
						 
						 longitude = Double.valueOf(lstData.get(0).get("longitude"));
						 latitude = Double.valueOf(lstData.get(0).get("latitude"));
						 LatLng point = new LatLng(latitude, longitude);
						 MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(18).build();
				         MapStatusUpdate mMapStatusUpdate  = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				         mBaiduMap.setMapStatus(mMapStatusUpdate);
				         bitmap = BitmapDescriptorFactory
					                .fromResource(R.drawable.icon_marka);
				         OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(9).draggable(true);
				         mBaiduMap.addOverlay(option);
						 
					   } catch (Exception e) {
						 e.printStackTrace();
					   }
					 }
				 }
			
			// Runs on every branch, including the failure toasts and caught exceptions, so the
			// dialog from onPreExecute always closes.
			LoadingViewHandler.dismiss();
		}

		@Override
		protected void onPreExecute() {
			
			LoadingViewHandler.creteProgressDialog(mActivity, "");
		}

		
	}
	
	/**
	 * Feeds product image URLs to the gallery. Each entry is shown as a picture loaded from its
	 * "thumb_url".
	 */
	class GoodsListGalleryAdapter extends BaseAdapter {
		private Activity activity;

	    private ArrayList<HashMap<String, String>> data;
	    
	    public ImageLoader imageLoader;
	    
	    public GoodsListGalleryAdapter(Activity a,
	            ArrayList<HashMap<String, String>> d) {
	        activity = a;
	        data = d;
	        imageLoader = new ImageLoader(activity.getApplicationContext());
	    }
	    
	    public int getCount() {
	        return data.size();
	    }

	    /**
	     * Returns the position, not the map, and getItemId does the same.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView vi;
			
			// A new ImageView is built on every call and convertView is not reused. imageLoader
			// fills in the image from thumb_url.
			vi = new ImageView(this.activity);
			HashMap<String, String> map = data.get(position);
			imageLoader.DisplayImage(map.get("thumb_url"), vi);
			vi.setAdjustViewBounds(true);
			vi.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			vi.setScaleType(ImageView.ScaleType.FIT_XY);
	        return vi;
		}
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Fetches recommended shops in the background. Its public fields must be set before start(),
	 * because run() reads them.
	 */
	class NearThread extends Thread {
		public String IndustryId;
		public String AreaId;
		public String la;
		public String lo;
		public Integer iType;
		public void run() {
			   try {			
				 GetHtmlResult getHtmlResult = new GetHtmlResult();
				 fRecommendResult = getHtmlResult.GetNearShop(iType,IndustryId,AreaId,la,lo,CommonHelper.UserId,shopId);
				
				
			   } catch (Exception e) {
				 e.printStackTrace();
			   }
			   // Posted even when the request throws. runnableNear then sees fRecommendResult as
			   // it stood, "" by default, and shows the network toast.
			   mRecommendHandler.post(runnableNear);
			}
	}
	
	/**
	 * Appends the next page of at most 5 recommendations to NearShopList. With 12 items and
	 * listIndex 0, the calls add 0–4, then 5–9, then 10–11, leaving listIndex at 12. After that
	 * nothing is added. lstRecommendData starts empty until recommendations arrive.
	 */
	private void getData() {
		//每次从推荐数据中追加最多5条
		int max;
		if (listIndex <= lstRecommendData.size() - 1) {
			if (lstRecommendData.size() - listIndex >= 5) {
				max = listIndex + 5;
			} else {
				max = lstRecommendData.size();
			}
			for (int i = listIndex; i < max; i++) {
				Map<String,String> strMap = lstRecommendData.get(i); 
				// listIndex advances once per copied row. max is fixed before the loop, so the
				// loop bound does not move while the index grows.
				listIndex += 1;
				NearShopList.add(strMap);

			  }
			}
		}
	
	Runnable runnableNear = new Runnable() {
		public void run() {
			// Runs on the UI thread. "" shows a toast and "-1" leaves the list untouched.
			if(fRecommendResult.equals("")){
				Toast.makeText(getApplicationContext(), "请检查网络是否连通！", Toast.LENGTH_SHORT).show();
			}else{
				if(fRecommendResult.equals("-1")){
				}else{
					try{
						String strType = getResources().getString(R.string.recommend_shop);
						// If parsing throws, lstRecommendData keeps its previous contents, and the
						// first page is still built from them below.
						lstRecommendData = Json.getNearShopJSONArray(strType,fRecommendResult);
					}catch(Exception e){
						e.printStackTrace();
					}				
					getData();
					// The adapter wraps NearShopList itself, so later getData calls show up after
					// notifyDataSetChanged without a new adapter.
					mAdapter = new NearByAdapter(
                             ShopDetail.this, NearShopList);
                    listView.setAdapter(mAdapter);
                    
                    ScrollView scrollView = (ScrollView) findViewById(R.id.sv);
					// Scrolls the outer ScrollView back near the top.
					scrollView.smoothScrollTo(0, 1);
					
				}
			}
			
			
		}
	};
	@Override
	public void onRefresh() {
		// The reload waits 1.5 s on the UI thread and then rebuilds the first page from
		// lstRecommendData without a new request. The null check covers a pull that comes before
		// any recommendations have arrived.
		mHandler.postDelayed(new Runnable() {
           @Override
           public void run() {
        	   listIndex = 0;
        	   NearShopList.clear();
				getData();
				mPullDownView.onRefreshComplete();//通知加载完成
				mPullDownView.setMore(true);
               if (mAdapter != null) mAdapter.notifyDataSetChanged();//数据改变的通知
           }
       }, 1500);
		
	}
	@Override
	public void onLoadMore() {
		// After appending the next page, "more" stays enabled only while listIndex is below the
		// total. With 12 items, the third load reaches 12 and turns it off.
		mHandler.postDelayed(new Runnable() {
           @Override
           public void run() {
        	   getData();
				mPullDownView.onLoadMoreComplete();//通知加载完成
				if (listIndex < lstRecommendData.size()) {
					mPullDownView.setMore(true);
				} else {
					mPullDownView.setMore(false);
				}
               if (mAdapter != null) mAdapter.notifyDataSetChanged();//数据改变的通知
           }
       }, 1500);
		
	}
	 
	/**
	 * The button background reflects whether the "favId" key for shopId exists in the preferences.
	 */
	void updateFavoriate(String strShopId){
		String strId = "favId" + shopId;
		if(!sp.contains(strId)) {
			btnFavoriate.setBackgroundResource(R.drawable.favoriate);
		}else{
			btnFavoriate.setBackgroundResource(R.drawable.favoriate_on);
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 257, shares the picked photo's path as an app-extension message with a
        // 150×150 thumbnail to the timeline, then closes this screen. Other request codes do
        // nothing.
        switch (requestCode) {
        	case 257:
			{
    		//打开本地图库返回
				WXAppExtendObject appdata = new WXAppExtendObject();
				String path = CameraUtil.getResultPhotoPath(this, data, SDCARD_ROOT + "/tencent/");
				appdata.filePath = path;
				appdata.extInfo = "this is ext info";
	
				WXMediaMessage msg = new WXMediaMessage();
				msg.setThumbImage(Util.extractThumbNail(path, 150, 150, true));
				msg.title = "this is title";
				msg.description = "this is description";
				msg.mediaObject = appdata;
	
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("appdata");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
		
				finish();
				break;
            }
		}
    }
}
