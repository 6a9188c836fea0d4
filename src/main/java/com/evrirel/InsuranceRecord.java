/*
 * Loads the user's insurance records and point totals from the server and shows the records ten at
 * a time in a pull-to-refresh XListView. onCreate starts one worker thread for the records and,
 * when userId is not empty, a second one for the scores; each posts its runnable to a Handler on
 * the main thread. runnableUi parses the JSON into lstData and binds an adapter over dlist.
 * getData copies the next page from lstData into dlist, and pull-to-refresh and load-more repeat
 * that after a two-second delay.
 */
package com.evrirel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.json.Json;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsuranceRecord extends Activity implements XListView.IXListViewListener{
	/**
	 * Parsed records from the server, which getData reads page by page starting at listIndex. It
	 * stays empty if parsing fails.
	 */
	private List<Map<String, String>> lstData = new ArrayList<Map<String, String>>();
	/**
	 * The rows the adapter shows. getData appends to this list and returns it, so
	 * notifyDataSetChanged picks up new rows.
	 */
	private ArrayList<HashMap<String, Object>> dlist ;
	private XListView mListView;
	private Handler mHandler,mScoreHandler;
	private Integer PageCount=10,listIndex;
	private String fResult,userId,fScoreResult;
	private SimpleAdapter mAdapter1;
	TextView  tvTotalScoreVal, tvLastScoreVal;
	
	Runnable runnableScoreUi=new Runnable(){
		public void run() {
			if(fScoreResult.equals("")){
				Toast toast=Toast.makeText(getApplicationContext(), "请检查网络是否连通！", Toast.LENGTH_SHORT);
				toast.show(); 
			}else{
				try{
					// The expected reply is "total,last", with str[0] going to the total field and
					// str[1] to the last. A reply with no comma throws on str[1] before either
					// field is set, and the catch leaves both unchanged.
					String[] str=fScoreResult.split(",");
					tvLastScoreVal.setText(str[1]);
					tvTotalScoreVal.setText(str[0]);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	};
	
	Runnable runnableUi=new Runnable(){
		public void run() {
			if(fResult.equals("")){
				Toast toast=Toast.makeText(getApplicationContext(), "请检查网络是否连通！", Toast.LENGTH_SHORT);
				toast.show(); 
			}else if(fResult.equals("-1")){
				Toast toast=Toast.makeText(getApplicationContext(), "您还没有保险记录！", Toast.LENGTH_SHORT);
				toast.show(); 
			}else{
				try{
					lstData = Json.getInsuranceJSONArray(fResult); 
				} catch(Exception e){  
					e.printStackTrace();
				}
				// The key array maps each row map's keys, in order, to views in
				// insurance_item_list; for example, name goes to SellerName and img goes to img.
				mAdapter1 = new SimpleAdapter(InsuranceRecord.this, getData(),  
						R.layout.insurance_item_list,  
						new String[] { "name", "img", "date","orderNo","pName","score" },  
						new int[] { R.id.SellerName, R.id.img, R.id.SellDate ,R.id.SellOrder,R.id.tvName,R.id.tvScore});  
				mListView.setAdapter(mAdapter1);
				onLoad();
			}
		} 
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_insurance_record);
		
		// The caller must supply UserId, because userId.equals below needs a non-null value.
		userId = getIntent().getStringExtra("UserId");
		
		Button btnBack = (Button)findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final TextView tvTopTitle=(TextView)findViewById(R.id.tvTitle);
		tvTopTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvTotalScoreVal=(TextView)findViewById(R.id.tvTotalScoreVal);
		tvLastScoreVal=(TextView)findViewById(R.id.tvLastScoreVal);
		dlist = new ArrayList<HashMap<String, Object>>(); 
		mListView = (XListView) findViewById(R.id.techan_xListView);  
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mHandler = new Handler();  
		listIndex=0;

		new Thread(){
		    public void run() {
		        try {
		        	GetHtmlResult getHtmlResult=new GetHtmlResult();
		        	fResult=getHtmlResult.GetInsuranceRecord(userId);
		        } catch (Exception e) {
		            e.printStackTrace();
		            fResult="";
		        }
		        mHandler.post(runnableUi);
		    }
		}.start();
		
		mScoreHandler = new Handler();
		if(!userId.equals("")){
			new Thread(){
			    public void run() {
			        try {
			        	GetHtmlResult getHtmlResult=new GetHtmlResult();
			        	fScoreResult = getHtmlResult.GetScoreRecord(userId);
			        } catch (Exception e) {
			            e.printStackTrace();
			            fScoreResult="";
			        }
			        mScoreHandler.post(runnableScoreUi);
			    }
			}.start();
		}	
	}
	
	private ArrayList<HashMap<String, Object>> getData() {    
        // The page end is clamped to the list size. With 23 records, successive calls cover 0–9,
        // 10–19, then 20–22; later calls add nothing because listIndex stays at 23.
        Integer iCount=listIndex+PageCount;
        if(iCount>lstData.size()){
        	iCount=lstData.size();
        }
        for(int i =listIndex;i<iCount;i++){
        	HashMap<String, Object> map = new HashMap<String, Object>(); 
        	Map<String, String> strMap=lstData.get(i);
        	map.put("name", strMap.get("name"));    
        	map.put("date", "生效日期:"+strMap.get("TRANDATE"));  
        	map.put("score", "扣除积分:"+strMap.get("SCORE"));
        	map.put("img", R.drawable.insurance_logo); 
        	map.put("orderNo","保单号:"+ strMap.get("ORDERNO")); 
        	map.put("pName", "姓名:"+strMap.get("PERSONNAME")); 
        	dlist.add(map);
        }
        listIndex=iCount;
        return dlist;    
	}   
	private void onLoad() {  
		mListView.stopRefresh();  
		mListView.stopLoadMore(); 
		mListView.setRefreshTime("刚刚");   
	}  
	
	public void onRefresh() {  
        // Runs on the main thread after 2000 ms. getData appends the next page instead of
        // reloading the list, and then the same adapter is set again.
        mHandler.postDelayed(new Runnable() {  
            public void run() {  
            	getData();  
            	mListView.setAdapter(mAdapter1);  
            	onLoad();  
            }  
        }, 2000);  
        
	}        
	public void onLoadMore() {  
        mHandler.postDelayed(new Runnable() {  
            public void run() {  
            	getData();  
            	// mAdapter1 is null until the first record reply reaches runnableUi, so a
            	// load-more before then only ends the loading state.
            	if(mAdapter1!=null) mAdapter1.notifyDataSetChanged();     
            	onLoad();  
            }  
        }, 2000);  
	}
}
