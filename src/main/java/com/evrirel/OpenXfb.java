/*
 * Collects four text fields, asks a background call whether the current user (CommonHelper.UserId)
 * already has the membership, and, if that check returns "-2", makes a second background call to
 * open it. Both calls run on plain threads and hand their result back through the shared field
 * fResult. Each thread then posts a Runnable to mHandler, so the result is handled on the UI
 * thread. The chain is fixed: submit click, IsXfbUser, runnableUi, OpenXfbUser, runnableOpenXfb.
 * On "0" the success screen receives the four values as extras.
 */
package com.evrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class OpenXfb extends Activity {

	private EditText etEmail;
	private EditText etName;
	private EditText etTel;
	private EditText etSfz;
	/**
	 * Written by the worker threads and read by the posted Runnables; an exception in either call
	 * stores "", which the Runnables report as a network problem.
	 */
	private String fResult;
	StringBuffer fStringBuffer = new StringBuffer();
	private String sName;
	private String sEmail;
	private String sTel;
	private String sSfz;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去掉Activity上面的状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				   WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
		// requestWindowFeature above must run before setContentView, or Android throws.
		setContentView(R.layout.activity_open_xfb);
		
		// Created on the UI thread, so Runnables posted to it from the workers run there and may
		// show toasts and start activities.
		mHandler = new Handler();
		
		etName = (EditText)findViewById(R.id.etOpenName);
		etEmail = (EditText)findViewById(R.id.etOpenEmail);
		etTel = (EditText)findViewById(R.id.etOpenTel);
		etSfz = (EditText)findViewById(R.id.etOpenSfz);
		
		
		Button btnBack = (Button)this.findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				OpenXfb.this.finish();				
			}
		});
		
		Button btnSubmit = (Button)this.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				 // Fields are checked in the order name, email, phone, ID number; the first one
				 // empty after trimming gets a toast and ends the click before any call is made,
				 // e.g. a name of only spaces trims to "" and is rejected.
				 sName = etName.getText().toString().trim();
				 if(sName.equals(""))
				 {
					 Toast.makeText(OpenXfb.this, "请输入姓名！", Toast.LENGTH_SHORT).show();
					 return;
				 }
				 
				 sEmail = etEmail.getText().toString().trim();
				 if(sEmail.equals(""))
				 {
					 Toast.makeText(OpenXfb.this, "请输入电子邮箱！", Toast.LENGTH_SHORT).show();
					 return;
				 }
				 
				 sTel = etTel.getText().toString().trim();
				 if(sTel.equals(""))
				 {
					 Toast.makeText(OpenXfb.this, "请输入联系电话！", Toast.LENGTH_SHORT).show();
					 return;
				 }
				 
				 sSfz = etSfz.getText().toString().trim();
				 if(sSfz.equals(""))
				 {
					 Toast.makeText(OpenXfb.this, "请输入身份证号！", Toast.LENGTH_SHORT).show();
					 return;
				 }
				 
				 //检查是否为消费宝会员
				new Thread() {
						public void run() {
							try {
								GetHtmlResult getHtmlResult = new GetHtmlResult();
								// Cleared on every submit, so the check starts with an empty
								// buffer rather than text left by an earlier click.
								fStringBuffer.setLength(0);
								fResult = getHtmlResult.IsXfbUser(CommonHelper.UserId, fStringBuffer);
								
								
							} catch (Exception e) {
								e.printStackTrace();
								fResult = "";
							}
							
							//在创建Handler所在的线程中更新UI
							mHandler.post(runnableUi);
						}
					}.start();		
				 
				 
				
			}
		});
	}
	
	Runnable runnableUi = new Runnable(){
        @Override
        public void run() {
        	// "" means the check failed, "-1" an unknown user, "0" an already open membership, and
        	// "-2" is the only value that goes on to OpenXfbUser on a new thread; any other value
        	// shows nothing.
        	if(fResult.equals("")){
     			Toast.makeText(getApplicationContext(), "请检查网络是否连通！", Toast.LENGTH_SHORT).show();
     			return;
     		}
     		else if(fResult.equals("-1")){
     			Toast.makeText(getApplicationContext(), "用户不存在！", Toast.LENGTH_SHORT).show();
     			return;
     		}
     		else if(fResult.equals("-2")){
     			new Thread() {
     				public void run() {
     					try {
     						GetHtmlResult getHtmlResult = new GetHtmlResult();
     						fResult = getHtmlResult.OpenXfbUser(CommonHelper.UserId,sEmail,sTel,sName,sSfz);
     						
     						
     					} catch (Exception e) {
     						e.printStackTrace();
     						fResult = "";
     					}
     					
     					//在创建Handler所在的线程中更新UI
     					mHandler.post(runnableOpenXfb);
     				}
     			}.start();
     		}
     		else if(fResult.equals("0")){
     			Toast.makeText(getApplicationContext(), "消费宝会员已经开通！", Toast.LENGTH_SHORT).show();
     			return;
     		}
        	
        	
        }		
	};
	
	Runnable runnableOpenXfb = new Runnable(){
        @Override
        public void run() {
        	// Same codes as the check, but here "-2" is reported as a wrong ID number; only "0"
        	// opens OpenXfbSuccess, passing the trimmed values under the keys that screen reads,
        	// and this screen stays beneath it.
        	if(fResult.equals("")){
     			Toast.makeText(getApplicationContext(), "请检查网络是否连通！", Toast.LENGTH_SHORT).show();
     			return;
     		}
     		else if(fResult.equals("-1")){
     			Toast.makeText(getApplicationContext(), "用户不存在！", Toast.LENGTH_SHORT).show();
     			return;
     		}
     		else if(fResult.equals("-2")){
     			Toast.makeText(getApplicationContext(), "身份证错误！", Toast.LENGTH_SHORT).show();
     			return;
     		}
     		else if(fResult.equals("0")){
     			Intent fIntent = new Intent(OpenXfb.this,OpenXfbSuccess.class);
     			
     			fIntent.putExtra("name", sName);
     			fIntent.putExtra("email", sEmail);
     			fIntent.putExtra("tel", sTel);
     			fIntent.putExtra("sfz", sSfz);
     			
     			startActivity(fIntent);
     		}
        	
        	
        }		
	};

}
