/*
 * Shows the name and insurance text passed from InsuranceAccident and, on confirm, asks the server
 * to exchange that insurance for the current user. The type and score extras go unchanged to
 * ExchangeInsurance on a worker thread. The result code returns through the main-thread Handler to
 * runnableUi, which turns it into a toast.
 */
package com.evrirel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class InsuranceAccidentExchange extends Activity{
	private Handler mHandler;
	private String fType,fScore,fResult;
	Runnable runnableUi;
	{
		runnableUi=new Runnable() {
			public void run() {
				// Codes: empty means the request threw, -1 no such user, -2 exchange failed, -3
				// not enough points, and 0 success. Any other reply shows no toast, and the screen
				// stays open even after success.
				if(fResult.equals("")){
					Toast toast=Toast.makeText(getApplicationContext(), "请检查网络是否连通！", Toast.LENGTH_SHORT);
					toast.show(); 
				}else if(fResult.equals("-1")){
					Toast toast=Toast.makeText(getApplicationContext(), "用户不存在！", Toast.LENGTH_SHORT);
					toast.show();
				}else if(fResult.equals("-2")){
					Toast toast=Toast.makeText(getApplicationContext(), "兑换保险失败！", Toast.LENGTH_SHORT);
					toast.show();
				}else if(fResult.equals("-3")){
					Toast toast=Toast.makeText(getApplicationContext(), "积分不足！", Toast.LENGTH_SHORT);
					toast.show();
				}else if(fResult.equals("0")){
					Toast toast=Toast.makeText(getApplicationContext(), "兑换保险成功！", Toast.LENGTH_SHORT);
					toast.show();
				}
				  
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_accident_exchange);
		
		String strName=getIntent().getStringExtra("name"); 
		String strInsurance=getIntent().getStringExtra("insurance"); 
		fType=getIntent().getStringExtra("type");
		fScore=getIntent().getStringExtra("score");
		
		mHandler = new Handler();
		
		Button btnBack = (Button)findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView tvName=(TextView)findViewById(R.id.tvName);
		tvName.setText(strName);
		TextView tvInsurance=(TextView)findViewById(R.id.tvInsurance);
		tvInsurance.setText(strInsurance);
		
		// btnLeft and btnBack both just finish this activity.
		Button btnReturn = (Button)findViewById(R.id.btnBack);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button btnConfirm = (Button)findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(){
				    public void run() {
				        try {
				        	GetHtmlResult getHtmlResult=new GetHtmlResult();
							fResult=getHtmlResult.ExchangeInsurance(CommonHelper.UserId,fType,fScore);
				        } catch (Exception e) {
				            e.printStackTrace();
				            fResult="";
				        }
				        mHandler.post(runnableUi);
				    }
				}.start();
			}
		});
	}
}
