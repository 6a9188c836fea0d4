/*
 * Collects a payment amount and a buyer ID, sends a sale order on a background thread, and hands
 * the returned transaction number to the UnionPay plugin through UPPayAssistEx. The pay button's
 * handler builds the order number and the semicolon-delimited order string kept in fScanResult,
 * then opens the shared progress dialog held in CommonHelper. handleMessage runs on the main
 * thread, closes that dialog, and either reports failure or starts the plugin. When the plugin
 * returns, onActivityResult forwards fScanResult and a result code to PayResult. Fields written in
 * the click handler are read later by the worker thread, handleMessage and onActivityResult, so
 * they are set before the thread starts.
 */
package com.evrirel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.evrirel.obj.LoginResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PayCash extends Activity implements Handler.Callback{
	private ImageView qrImgImageView;
	private LoginResult loginUser;
	private EditText etPayAmount,etBuyUser;
	private String fOrderNo,fNow,fScanResult,fPayPercent,userId,buyerId;
	private Float fPayMoney;
	Handler mHandler;
	/**
	 * Static, so the value is shared by every PayCash instance. The worker thread posts this gross
	 * amount as entered, not the fee-reduced fPayMoney.
	 */
	static Float fMoney;
	/**
	 * Status flags read by runnablePostOrder and runnableUi; both are set to false in onCreate and
	 * again before each order is sent.
	 */
	private boolean bRetPay,bPostOrder;
	RadioButton rbAlipay,rbTenpay,rbUnipay,rbEpayacc;
	String payType;
	
	/**
	 * When run, closes the shared progress dialog and shows a failure alert if bPostOrder is
	 * false. Otherwise it builds a payment link from fPayMoney, fOrderNo, fNow and fPayPercent,
	 * opens it in WebViewActivity with the order string, and closes this screen. If building the
	 * link throws IOException, only the stack trace is printed and the screen stays open.
	 */
	Runnable runnablePostOrder = new Runnable(){
		public void run(){
			if(bPostOrder==false){
				new AlertDialog.Builder(PayCash.this)  
				.setTitle("提示")  
				.setMessage("发送订单失败，请查看网络是否联通！")
				.setNeutralButton("关闭", new DialogInterface.OnClickListener() {						
				public void onClick(DialogInterface dialog, int which) {
					
				}
				}).show();
				CommonHelper.progressDialog.dismiss();
			}else{
				CommonHelper.progressDialog.dismiss();
				
				GetHtmlResult getHtmlResult = new GetHtmlResult();
				try {
					String sLink = getHtmlResult.PayCash("", "",fPayMoney, fOrderNo, fNow, fPayPercent,"",payType);
					Intent intent = new Intent(PayCash.this,WebViewActivity.class);
					intent.putExtra("OrderInfo", fScanResult);
					intent.putExtra("PayType", 1);
					intent.putExtra("url", sLink);
					startActivity(intent);
					finish();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
		}	
	
};
	/**
	 * When run, closes the shared progress dialog, showing a retry alert first if bRetPay is
	 * false.
	 */
	Runnable runnableUi = new Runnable(){
		public void run(){
			if(bRetPay==false){
				new AlertDialog.Builder(PayCash.this)  
				.setTitle("提示")  
				.setMessage("支付失败，请重试！")
				.setNeutralButton("关闭", new DialogInterface.OnClickListener() {						
				public void onClick(DialogInterface dialog, int which) {
					
				}
				}).show();
				CommonHelper.progressDialog.dismiss();
			}else{
				System.out.println("c");
				CommonHelper.progressDialog.dismiss();
			}
			
		}	
	};	
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created on the main thread, so messages sent from the worker thread are handled by
		// handleMessage on the main thread.
		mHandler = new Handler(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pay_cash);
		
		rbAlipay = (RadioButton)findViewById(R.id.rbalipay);
		Button btnBack = (Button)findViewById(R.id.btnLeft); 
		btnBack.setOnClickListener(new View.OnClickListener() {		
			
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView tvTopTitle = (TextView)findViewById(R.id.tvTitle);
        tvTopTitle.setOnClickListener(new View.OnClickListener() {		
			
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The caller must pass a LoginResult under "loginUser"; its fee percentage and user ID are
		// cached here for every order placed from this screen.
		loginUser = (LoginResult) getIntent().getSerializableExtra("loginUser");
		fPayPercent = loginUser.getPayPercentage();
		userId = loginUser.getUserId();
		etPayAmount = (EditText)findViewById(R.id.etQrPayAmount);
		etBuyUser = (EditText)findViewById(R.id.etBuyUserId);
		bRetPay = false;
		bPostOrder = false;		
		
		Button payButton = (Button)findViewById(R.id.btnPayMoney);
		payButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				try{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					fMoney = 0.0f;
					try{
						// Any parse failure, including empty text, shows the empty-amount message
						// and aborts before anything is sent.
						fMoney = Float.valueOf(etPayAmount.getText().toString());
					}catch(Exception e){
						Toast.makeText(PayCash.this, R.string.error_payAmount_empty, Toast.LENGTH_SHORT).show();			
						return;
					}
					// Rejects amounts below 0.3 before the fee is computed or any order is
					// created.
					if(fMoney < 0.3){
						Toast.makeText(PayCash.this, R.string.payAmout_Less, Toast.LENGTH_SHORT).show();			
						return;
					}
						
					// Net amount after the fee percentage: an entry of 100 with a percentage of
					// "0.6" gives 100 * (1 - 0.6/100) = 99.4. A percentage that is not a number
					// throws here and falls to the outer catch, which shows the generic payment
					// error.
					fPayMoney = fMoney*(1 - Float.valueOf(loginUser.getPayPercentage())/100);
					
					// The buyer ID is checked only after the amount, so an invalid amount is
					// reported first.
					if(etBuyUser.getText().toString().equals("")){
						Toast.makeText(PayCash.this, R.string.error_userId_empty, Toast.LENGTH_SHORT).show();
						return;
					}
					// 创建订单号和发送订单时间
					Date now = new Date();
			        SimpleDateFormat nowdate = new SimpleDateFormat ("yyyyMMddHHmmss");
			        fNow = nowdate.format(now);
			        // The order number is the user ID followed by the 14-digit timestamp, so two
			        // orders by the same user within one second get the same number.
			        fOrderNo = userId + fNow;
					// 格式：xiaofeibao;用户ID;子商户号;金额;费率;商家名称;订单号;时间;
			        
			        fScanResult = "xiaofeibao;" + userId +  ";" + loginUser.getSubCommCode() + ";"
			        + etPayAmount.getText().toString() + ";" + loginUser.getPayPercentage() + ";"
			        + loginUser.getCompanyName() + ";" + fOrderNo + ";" + fNow + ";";
			        
			        // Cleared before each send so that only this attempt can set them.
			        bPostOrder = false;
					bRetPay = false;

					// Kept in the static CommonHelper.progressDialog so that handleMessage and
					// both runnables can close it.
					CommonHelper.progressDialog = CommonHelper.OpenProgressDialog(PayCash.this,
				   			  "正在发送订单，请稍等...","提示");
					
					new Thread(){
						public void run(){	            
							try{	        
								GetHtmlResult getHtmlResult = new GetHtmlResult();
								// The network call runs off the UI thread. Its transaction number
								// comes back through mHandler, so views are only touched on the
								// main thread. If the call throws, an empty message reports the
								// failure.
								String sTn = getHtmlResult.PostSaleOrder(userId, etBuyUser.getText().toString(), fOrderNo, "1", fMoney);
								
								
								Message msg=mHandler.obtainMessage();		
					    		msg.obj=sTn;
					    		mHandler.sendMessage(msg);
							}
							catch(Exception e)
							{
								e.printStackTrace();
								mHandler.sendEmptyMessage(0);
							}
						}
					}.start();
					
					// Shown after the thread starts. The reply cannot be handled before this line
					// runs, because handleMessage also runs on the main thread and this click
					// handler has not returned yet.
					CommonHelper.progressDialog.show();
				} catch(Exception e){
					// Catches failures not handled above, such as a fee percentage that is not a
					// number.
					Toast.makeText(PayCash.this, R.string.error_PayCash, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}					
			}
		});
	}//end Activity    
	 @Override
	 public boolean handleMessage(Message msg) {
		// Closes the dialog whether the order succeeded or failed.
		if(CommonHelper.progressDialog.isShowing())
		{
			CommonHelper.progressDialog.dismiss();
		}
		// The worker's catch block sends an empty message whose obj is null; an empty transaction
		// string is treated the same way.
		if (msg.obj==null||msg.obj.toString().length()==0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PayCash.this);
			builder.setTitle("提示");
			builder.setMessage("发送订单失败!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							
						}
					});
			builder.create().show();
		}else
		{
			String tn=(String) msg.obj;
			// The plugin's outcome arrives later in onActivityResult.
			doStartUnionPayPlugin(this,tn,"00");
		}
		// Returning false lets the Handler fall through to its own handleMessage, which does
		// nothing for a plain Handler.
		return false;
	 }

	 /**
	  * Starts the UnionPay plugin for transaction number tn and passes mode through unchanged;
	  * return values other than 2 or -1 produce no prompt here.
	  */
	 public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		 int ret = UPPayAssistEx.startPay(activity, null, null, tn, mode);
		 	// 银联支付控件需要升级(2)或未安装(-1)时提示安装
		 	if (ret==2||ret==-1){
		 	AlertDialog.Builder builder =new AlertDialog.Builder(PayCash.this);
		 	builder.setTitle("提示");
		 	builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
		 	// The negative button, labelled as confirm, installs the plugin; the positive button,
		 	// labelled as cancel, only closes the dialog.
		 	builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
		 	public void onClick(DialogInterface dialog,int which) {
		 	UPPayAssistEx.installUPPayPlugin(PayCash.this);
		 	dialog.dismiss();
		 	}
		 	});
		 	builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
		 	public void onClick(DialogInterface dialog,int which) {
		 	dialog.dismiss();
		 	}
		 	});
		 	builder.create().show();
		 	}
	}
	 /**
	  * Ignores requestCode and resultCode and acts only on the pay_result extra. A null intent
	  * leaves this screen open with no follow-up.
	  */
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data){
			if (data == null) {
				return;
			}
			
			Intent intent = new Intent(PayCash.this,PayResult.class);
			intent.putExtra("OrderInfo", fScanResult);
			/*
			 * 支付控件返回字符串:success、fail、cancel
			 * 分别代表支付成功，支付失败，支付取消
			 */
			String str = data.getExtras().getString("pay_result");
			// "success" maps to PayResult "0". "fail" and "cancel" both map to "-1", so PayResult
			// shows them the same way. Any other string starts nothing.
			if(str.equalsIgnoreCase("success")){
            	intent.putExtra("PayResult", "0");
				intent.putExtra("PayType", 1);
				startActivity(intent);
            	
			}else if(str.equalsIgnoreCase("fail")){
				intent.putExtra("PayResult", "-1");
				intent.putExtra("PayType", 1);
				startActivity(intent);
			}else if(str.equalsIgnoreCase("cancel")){
				intent.putExtra("PayResult", "-1");
				intent.putExtra("PayType", 1);
				startActivity(intent);
			}
	 }
	
} //end Class
