/*
 * A full-screen personal-centre screen that builds a ten-entry menu grid, shows login state from
 * the static CommonHelper.UserId, and, when logged in, fetches score data on a background thread.
 * Grid clicks are dispatched by comparing the clicked item's text with string resources. Most
 * entries require a non-empty UserId and otherwise go to MainActivity to log in. Background
 * threads write their results into fields and post runnables through mHandler, which is created on
 * the main thread, so text views are updated and activities started on that thread.
 */
package com.evrirel.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.CommonHelper;
import com.evrirel.GetHtmlResult;
import com.evrirel.InsuranceMenu;
import com.evrirel.InsuranceRecord;
import com.evrirel.MainActivity;
import com.evrirel.ModifyPassword;
import com.evrirel.NearConsumer;
import com.evrirel.NearShop;
import com.evrirel.OpenXfb;
import com.evrirel.OpenXfbSuccess;
import com.evrirel.R;
import com.evrirel.list.buy_record;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalCenter extends Activity {
	/**
	 * Created in onCreate on the main thread, so runnables that worker threads post through it run
	 * on the main thread.
	 */
	private Handler mHandler;
	/**
	 * Written by the score worker thread and read by runnableUi; an empty string marks a failed
	 * fetch.
	 */
	private String fResult;
	/**
	 * Written by the open-status worker thread and read by runnableOpenUi; an empty string means
	 * no open record or a failed request.
	 */
	private String fOpenResult;
	private TextView tvLastScore,tvTotalScore;
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_personal_center);
		
		Button btnBack =(Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			   
		   });
		
		GridView gridview = (GridView) findViewById(R.id.gridview);
	    //生成动态数组，并且转载数据
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Each i from 1 to 10 gets exactly one label, and the loop order is the order of the cells
		// in the grid.
		for(int i=1;i<=10;i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			if(i==1)
			{
				map.put("ItemImage",R.drawable.right_arrow);//添加图像资源的ID
				map.put("ItemText",getResources().getString(R.string.near_consumers));//添加菜单文字
			}
			if(i==2)
			{
				map.put("ItemImage",R.drawable.right_arrow);//添加图像资源的ID
				map.put("ItemText",getResources().getString(R.string.shop_record));//添加菜单文字
			}
			if(i==3)
			{
				map.put("ItemImage",R.drawable.right_arrow);//添加图像资源的ID
				map.put("ItemText",getResources().getString(R.string.day_push));//添加菜单文字
			}
			if(i==4)
			{
				map.put("ItemImage",R.drawable.right_arrow);//添加图像资源的ID
				map.put("ItemText",getResources().getString(R.string.favoriate));//添加菜单文字
			}
			if(i==5)
			{
				map.put("ItemImage",R.drawable.right_arrow);//添加图像资源的ID
				map.put("ItemText",getResources().getString(R.string.insurance_exchange));//添加菜单文字
			}
			if(i==6)
			{
				map.put("ItemImage",R.drawable.right_arrow);//添加图像资源的ID
				map.put("ItemText",getResources().getString(R.string.insurance_record));//添加菜单文字
			}
			if(i==7)
			{
				map.put("ItemImage",R.drawable.right_arrow);//添加图像资源的ID
				map.put("ItemText",getResources().getString(R.string.open_xfb));//添加菜单文字
			}
			if(i==8)
			{
				map.put("ItemImage",R.drawable.right_arrow);//添加图像资源的ID
				map.put("ItemText",getResources().getString(R.string.modify_password));//添加菜单文字
			}
			if(i==9)
			{
				map.put("ItemImage",R.drawable.right_arrow);//添加图像资源的ID
				map.put("ItemText",getResources().getString(R.string.clear_cache));//添加菜单文字
			}
			if(i==10)
			{
				map.put("ItemImage",R.drawable.right_arrow);//添加图像资源的ID
				map.put("ItemText",getResources().getString(R.string.exit_login));//添加菜单文字
			}
			lstImageItem.add(map);
		}
		// Maps each entry's ItemImage and ItemText values onto the matching view ids in
		// person_grid_item.
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.person_grid_item, new String[] {"ItemImage","ItemText"}, new int[] {R.id.ItemImage,R.id.ItemText});

		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());
		
		ImageButton imgLogin =(ImageButton) findViewById(R.id.imgBtnCode);
		TextView tvLogin = (TextView) findViewById(R.id.tvLogin);
		// An empty UserId is treated as logged out throughout this class.
		if(CommonHelper.UserId.equals(""))
		{
			tvLogin.setText("点击登录");
		}
		else
		{
			tvLogin.setText("用户名:" + CommonHelper.UserId);
			imgLogin.setBackgroundResource(R.drawable.login_head);
		}
		// The click does something only while logged out; once logged in, the label just shows the
		// user name.
		tvLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(CommonHelper.UserId.equals(""))
				{
					LoginMain();//登录
				}
			}
		});
		
		tvLastScore =(TextView)findViewById(R.id.tvLastScore);
		tvTotalScore = (TextView)findViewById(R.id.tvTotalScore);
		
		mHandler = new Handler();
		// The score request starts only for a logged-in user, so runnableUi is posted only in that
		// case.
		if(!CommonHelper.UserId.equals(""))
		{
			new Thread(){

				@Override
				public void run() {
					try
					{
						GetHtmlResult getHtmlResult = new GetHtmlResult();
						// Any exception leaves fResult as "", which runnableUi reports as a
						// network problem.
						fResult = getHtmlResult.GetScoreRecord(CommonHelper.UserId);
					}
					catch(Exception e){e.printStackTrace(); fResult = "";}
					//更新UI要在ui线程操作
					mHandler.post(runnableUi);
					
				}
			}.start();
		}
	}
	
	/**
	 * 登录
	 */
	private void LoginMain()
	{
		// The screen closes after starting MainActivity, so Back from the login screen does not
		// return here.
		Intent intent = new Intent(PersonalCenter.this,MainActivity.class);
    	startActivity(intent);
		finish();
	}
	
	 /**
	  * Each branch tests the clicked text on its own, against a string resource loaded at click
	  * time.
	  */
	 class ItemClickListener implements OnItemClickListener
	    {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
            		long arg3) {  
    			// SimpleAdapter returns the HashMap stored at that position, which is why this
    			// cast holds.
    			HashMap<String, Object> item=(HashMap<String, Object>) arg0.getItemAtPosition(arg2);				
            	if(item.get("ItemText").equals(getResources().getString(R.string.near_consumers)))
        		{
        			if(CommonHelper.UserId.equals(""))
        			{
        				LoginMain();
        			}
        			else
        			{
	        			Intent intent =new Intent(PersonalCenter.this,NearConsumer.class);
	        			intent.putExtra("UserId", CommonHelper.UserId);
	        			// Longitude goes under the key "lo" and latitude under "la"; the
	        			// favourites branch below uses the same keys.
	        			intent.putExtra("lo", CommonHelper.longitude);
	        			intent.putExtra("la", CommonHelper.latitude);
	        			startActivity(intent);
        			}
        		}
            	if(item.get("ItemText").equals(getResources().getString(R.string.shop_record)))
            	{
            		if(CommonHelper.UserId.equals(""))
        			{
        				LoginMain();
        			}
        			else
        			{
	            		Intent intent = new Intent(PersonalCenter.this,buy_record.class);
	    				intent.putExtra("UserId", CommonHelper.UserId);
	    				startActivity(intent);
        			}
            	}
            	if(item.get("ItemText").equals(getResources().getString(R.string.favoriate)))
            	{
            		if(CommonHelper.UserId.equals(""))
        			{
        				LoginMain();
        			}
        			else
        			{
	            		Intent intent = new Intent(PersonalCenter.this,NearShop.class);
	    				intent.putExtra("UserId", CommonHelper.UserId);
	    				// Passes the integer 4 under the key "type", alongside the user id and
	    				// coordinates.
	    				intent.putExtra("type", 4);
	    				intent.putExtra("lo", CommonHelper.longitude);
	    				intent.putExtra("la", CommonHelper.latitude);
	    				startActivity(intent);
        			}
            	}
            	if(item.get("ItemText").equals(getResources().getString(R.string.insurance_exchange)))
            	{
            		if(CommonHelper.UserId.equals(""))
        			{
        				LoginMain();
        			}
        			else
        			{
	            		Intent intent = new Intent(PersonalCenter.this,InsuranceMenu.class);
	            		intent.putExtra("UserId", CommonHelper.UserId);
	    				startActivity(intent);
        			}
            	}
            	if(item.get("ItemText").equals(getResources().getString(R.string.insurance_record)))
            	{
            		if(CommonHelper.UserId.equals(""))
        			{
        				LoginMain();
        			}
        			else
        			{
	            		Intent intent = new Intent(PersonalCenter.this,InsuranceRecord.class);
	            		intent.putExtra("UserId", CommonHelper.UserId);
	    				startActivity(intent);
        			}
            	}
            	if(item.get("ItemText").equals(getResources().getString(R.string.open_xfb)))
            	{
            		if(CommonHelper.UserId.equals(""))
        			{
        				LoginMain();
        			}
        			else
        			{
        				//查询消费宝开通信息
            			new Thread(){

	        				@Override
	        				public void run() {
	        					// On any exception fOpenResult becomes "", and runnableOpenUi then
	        					// opens OpenXfb instead of the success screen.
	        					try
	        					{
	        						GetHtmlResult getHtmlResult = new GetHtmlResult();
	        						// Kept apart from the score fetch's fResult, which may arrive later.
	        						fOpenResult = getHtmlResult.GetXfbUser(CommonHelper.UserId);
	        					}
	        					catch(Exception e){e.printStackTrace(); fOpenResult = "";}
	        					//更新UI要在ui线程操作
	        					mHandler.post(runnableOpenUi);
	        					
	        				}
	        			}.start();
        			}
            	}
            	if(item.get("ItemText").equals(getResources().getString(R.string.modify_password)))
            	{
            		if(CommonHelper.UserId.equals(""))
        			{
        				LoginMain();
        			}
            		else
            		{  
            			Intent intent = new Intent(PersonalCenter.this,ModifyPassword.class);
            			startActivity(intent);
            		}
            	}
            	// Logging out only clears the shared static UserId and closes this screen, so
            	// every screen that reads CommonHelper.UserId then sees the user as logged out.
            	if(item.get("ItemText").equals(getResources().getString(R.string.exit_login)))
            	{
            		CommonHelper.UserId ="";
            		finish();
            	}
            }
	    }
	  // 使用runnable更新UI
     Runnable runnableUi= new Runnable(){
   // Expects comma-separated values with the total first and yesterday's score second. For
   // example, "120,15" shows 昨日积分：15 and 总积分：120. With "120" alone, scores[1] throws before either
   // view is set, and the catch block only prints the stack trace.
   public void run() {
      
    	  if (fResult.equals("")) {
    		  Toast.makeText(getApplicationContext(), "请检查网络是否连通！",
    	                Toast.LENGTH_SHORT).show();
  		 } 
  		 else {
  			try {
  				String[] scores = fResult.split(",");
  				tvLastScore.setText("昨日积分：" + scores[1]);
  				tvTotalScore.setText("总积分："+scores[0]);
  			 } catch (Exception e) {
  			    		  e.printStackTrace();
  			 }
  	  		}
      	
      	}
    };
    
    // 使用runnable更新UI
    Runnable runnableOpenUi= new Runnable(){
	// A non-empty reply is read as tagged text, and each field is the text between its opening and
	// closing tags. For example, "<name>Li</name>" gives "Li". All four tag pairs must be present,
	// because substring is given their indexOf positions without any check.
	public void run() {
    	String sResult = fOpenResult;
    	if(!sResult.equals(""))
		{
			Intent intent = new Intent(PersonalCenter.this,OpenXfbSuccess.class);
			//从sResult中截取各字段
			String sName = sResult.substring(sResult.indexOf("<name>") + "<name>".length(),
						sResult.indexOf("</name>"));
			String sEmail = sResult.substring(sResult.indexOf("<email>") + "<email>".length(),
						sResult.indexOf("</email>"));
			String sSfz = sResult.substring(sResult.indexOf("<sfz>") + "<sfz>".length(),
					sResult.indexOf("</sfz>"));
			// The text of the moble element is sent to OpenXfbSuccess under the extra key "tel".
			String sTel = sResult.substring(sResult.indexOf("<moble>") + "<moble>".length(),
					sResult.indexOf("</moble>"));
			intent.putExtra("name", sName);
			intent.putExtra("email", sEmail);
			intent.putExtra("tel", sTel);
			intent.putExtra("sfz", sSfz);
			startActivity(intent);
		}
		else
		{
			// An empty result, including the "" set after a failed request, opens OpenXfb.
			Intent intent = new Intent(PersonalCenter.this,OpenXfb.class);
			startActivity(intent);
		}	
     }
    };
}
