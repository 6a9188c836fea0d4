/*
 * Pays a merchant from a scanned payment string passed in as the "PayInfo" extra. onCreate splits
 * that string into order fields. The pay button posts the order on a worker thread, and the result
 * comes back as a Message to handleMessage on the UI thread, which launches the UPPayAssistEx
 * plugin with the returned transaction number. The plugin's answer arrives in onActivityResult and
 * is passed on with the original scan string to PayResult. The progress dialog is a static field
 * on CommonHelper, shared by the click handler, handleMessage and the Runnables.
 */
package com.evrirel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.evrirel.obj.LoginResult;

import java.io.IOException;

public class PayActivity extends Activity implements Callback{
	private String userId;
	private Button btnPay;
	private Button btnExit;
	RadioButton rbUnipay;
	RadioButton rbTenpay;
	RadioButton rbAlipay;
	private TextView tvName;
	private TextView tvPayAmount;
	RadioButton rbEpayacc;
	private String strScanResult;
	private String fAmount;	
	private Float fPayMoney;
	private String fMerchantCode;
	private String fSubCommCode;
	private String fCompanyName;
	private String fOrderNo;
	private String fNow;
	private String fPayPercent;
	private String fRealPayPercent;
	private Button btnBack;
	private String buyerId;
	private String strCode;
	/**
	 * Read by runnablePostOrder and runnableUi; both flags are reset to false in onCreate and on
	 * every pay click.
	 */
	private boolean bPostOrder;
	private boolean bRetPay;
	private LoginResult loginUser;
	
	Handler mHandler;
	
	String payType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		//去掉Activity上面的状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				   WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.mainpage);
		
		strScanResult = getIntent().getStringExtra("PayInfo");
		
		rbAlipay = (RadioButton)findViewById(R.id.rbalipay);
		btnBack = (Button)findViewById(R.id.btnLeft);
		
		btnBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});
		
		buyerId = getIntent().getStringExtra("BuyerId");
		
		
		tvName = (TextView)findViewById(R.id.tvName);
		tvPayAmount = (TextView)findViewById(R.id.tvPayAmount);
		
		// Passing this as the Callback routes every message to handleMessage, and building the
		// handler on the UI thread makes that method run there.
		mHandler = new Handler(this);
		
		
		// A valid string has at least eight ";" parts starting with "xiaofeibao", e.g.
		// "xiaofeibao;M1;S1;12.50;0.6;Shop;O9;T" gives merchant "M1", sub code "S1", fAmount
		// "12.50" (fPayMoney 12.5), percent "0.6", company "Shop", order "O9" and time "T". If the
		// string is null, too short, has another first part, or has an amount that is not a finite
		// float ("abc", "NaN"), no field is set, fMerchantCode stays null, and a pay click only
		// asks for a scan.
		String[] strArrResult = strScanResult == null ? new String[0] : strScanResult.split(";");
		Float fParsedMoney = null;
		if(strArrResult.length >= 8 && strArrResult[0].equals("xiaofeibao")) {
			try {
				fParsedMoney = Float.valueOf(strArrResult[3]);
			} catch (NumberFormatException e) {
				fParsedMoney = null;
			}
			if(fParsedMoney != null && (fParsedMoney.isNaN() || fParsedMoney.isInfinite())) {
				fParsedMoney = null;
			}
		}
		if(fParsedMoney != null) {
			// fAmount is stored only after it parsed, so the later Float.valueOf(fAmount) in the
			// click handler cannot fail on format.
			fAmount = strArrResult[3];
			tvPayAmount.setText(strArrResult[3]);
			fPayMoney = fParsedMoney;				
			fMerchantCode = strArrResult[1];
			fSubCommCode = strArrResult[2];
			fPayPercent = strArrResult[4];
			fCompanyName = strArrResult[5];
			fOrderNo = strArrResult[6];
			fNow = strArrResult[7];
			tvName.setText(fCompanyName);
		}
		
		bRetPay = false;
		bPostOrder = false;
					
		btnPay = (Button) findViewById(R.id.btnPay);
		btnPay.setOnClickListener(new PayClickListener());
			
	}
	
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// A return of 2 or -1 is treated as the plugin being absent and offers to install it;
		// other values show nothing here.
		int ret = UPPayAssistEx.startPay(activity, null, null, tn, mode);
		if (ret == 2 || ret == -1) {//该附件还未安装的时候调用以下方法,更新时会更新该控件
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UPPayAssistEx.installUPPayPlugin(PayActivity.this);
							dialog.dismiss();
						}
					});

			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
	
	class PayClickListener implements View.OnClickListener {
		public void onClick(View v) {
			bPostOrder = false;
	        bRetPay = false;
	        
	        if(fMerchantCode == null || fMerchantCode.equals("")){
	        	new AlertDialog.Builder(PayActivity.this).setTitle("提示").setMessage("请先扫描商户支付二维码！")
			    .setNeutralButton("关闭", new DialogInterface.OnClickListener() 
			    {public void onClick(DialogInterface arg0, int arg1) {}})
			    .show();
	        	return;
	        }
	        else{
	        	// handleMessage runs on this same UI thread, so it cannot run before this handler
	        	// returns and show() below has been called.
	        	CommonHelper.progressDialog = CommonHelper.OpenProgressDialog(PayActivity.this,"正在发送订单，请稍等...", "提示");
	        	new Thread() {
					public void run() {
						try {
							GetHtmlResult getHtmlResult = new GetHtmlResult();
							// A null or empty transaction number and any exception both end in
							// handleMessage's failure dialog; the exception path sends an empty
							// message whose obj is null.
							String sTn = getHtmlResult.PostSaleOrder(fMerchantCode, buyerId,fOrderNo, "0", Float.valueOf(fAmount));
							
							Message msg = PayActivity.this.mHandler.obtainMessage();
							msg.obj = sTn;
							PayActivity.this.mHandler.sendMessage(msg);
							
						} catch (Exception e) {
							e.printStackTrace();
							PayActivity.this.mHandler.sendEmptyMessage(0);
						}
					}
				}.start();		
	        	
	        	CommonHelper.progressDialog.show();
	        	
	        }
	        
			return;			
		}
		
	}

	
	Runnable runnablePostOrder = new Runnable(){
        @Override
        public void run() {
        	// When bPostOrder is true, PayMoney is called with the parsed fields, and
        	// WebViewActivity is opened on the returned URL before this screen finishes; on
        	// IOException only the stack trace is printed and the screen stays.
        	if(bPostOrder==false){
				new AlertDialog.Builder(PayActivity.this).setTitle("提示").setMessage("发送订单失败，请查看网络是否联通！")
			    .setNeutralButton("关闭", new DialogInterface.OnClickListener() 
			    {public void onClick(DialogInterface arg0, int arg1) {}})
			    .show();				
				CommonHelper.progressDialog.dismiss();
			}
			else{			
				CommonHelper.progressDialog.dismiss();
				
				GetHtmlResult getHtmlResult = new GetHtmlResult();
				
				try {
					String strResult = getHtmlResult.PayMoney(fMerchantCode,fMerchantCode,fPayMoney,fOrderNo ,fNow,fPayPercent,fSubCommCode,CommonHelper.g_LoginResult.getRealPayPercentage(),payType);
					
					Intent fIntent = new Intent(PayActivity.this,WebViewActivity.class);
    				
    				fIntent.putExtra("OrderInfo", strScanResult);
    				fIntent.putExtra("PayType", 0);
    				fIntent.putExtra("url", strResult);
    		  
    				startActivity(fIntent);
    				
    				PayActivity.this.finish();
					
				} catch (IOException e) {
					e.printStackTrace();					
				}
				
			}			
        }
	};
	
	Runnable runnableUi = new Runnable(){
        @Override
        public void run() {
        	// Either branch dismisses the shared progress dialog; only a false bRetPay shows the
        	// failure dialog.
        	if(bRetPay==false){
				new AlertDialog.Builder(PayActivity.this).setTitle("提示").setMessage("支付失败，请重试！")
			    .setNeutralButton("关闭", new DialogInterface.OnClickListener() 
			    {public void onClick(DialogInterface arg0, int arg1) {}})
			    .show();				
				CommonHelper.progressDialog.dismiss();
			} 
			else
			{
				System.out.println("c");
				CommonHelper.progressDialog.dismiss();
			}			
        }
	};

	@Override
	public boolean handleMessage(Message msg) {
		// The isShowing check lets this run whether or not the dialog is still up.
		if(CommonHelper.progressDialog.isShowing()){
			CommonHelper.progressDialog.dismiss();
		}
		
		String tn = "";
		
		if(msg.obj == null || ((String)msg.obj).length() == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("发送订单失败!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		else
		{
			tn = (String)msg.obj;			
			doStartUnionPayPlugin(this, tn, "00");
		}
		return false;
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    if (data == null) {  
	        return;  
	    }  
	  
	    Intent intent = new Intent(this, PayResult.class);
	    intent.putExtra("OrderInfo", strScanResult);  
	  
	    // Compared without regard to case: "success" maps to PayResult "0", while "fail" and
	    // "cancel" both map to "-1", always with PayType 0; any other value starts nothing.
	    String str = data.getExtras().getString("pay_result");
	  
	    if (str.equalsIgnoreCase("success")) {  
	        intent.putExtra("PayResult", "0");
	        intent.putExtra("PayType", 0);
	        startActivity(intent);
	    }
	  
	    else if (str.equalsIgnoreCase("fail")) {  
	    	intent.putExtra("PayResult", "-1");
	    	intent.putExtra("PayType", 0);
	    	startActivity(intent);
	    }  
	  
	    else if (str.equalsIgnoreCase("cancel")) {  
	    	intent.putExtra("PayResult", "-1");
	    	intent.putExtra("PayType", 0);
	    	startActivity(intent);
	    }
	  
	} 

}
