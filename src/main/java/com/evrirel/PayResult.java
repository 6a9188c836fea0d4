/*
 * Shows the outcome of a payment from two intent extras: the semicolon-delimited order string
 * under OrderInfo and a result code under PayResult. The order string supplies the order number
 * and amount only when it has at least eight fields and starts with xiaofeibao. The code "0"
 * selects the success text, image and green color; any other code selects the failure ones. The
 * pay button opens buy_record for the user held in CommonHelper.g_LoginResult and closes this
 * screen.
 */
package com.evrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrirel.list.buy_record;

public class PayResult extends Activity{
	private final Integer fPayType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pay_result);

		
		String strOrder = getIntent().getStringExtra("OrderInfo");
		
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
		
		Button btnPayMoney = (Button)findViewById(R.id.btnPayMoney);	
		btnPayMoney.setOnClickListener(new View.OnClickListener() {		
			
			public void onClick(View arg0) {
				Intent intent = new Intent(PayResult.this,buy_record.class);
				
				Bundle bundle = new Bundle();
				// Reads the global login result rather than the intent, so
				// CommonHelper.g_LoginResult must already be set when this button is pressed.
				bundle.putSerializable("UserId", CommonHelper.g_LoginResult.getUserId());
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		
		TextView tvPayMoney = (TextView)findViewById(R.id.tvMoney);
		TextView tvPayResult = (TextView)findViewById(R.id.tvPayResult);
		TextView tvOrderNo = (TextView)findViewById(R.id.tvOrderNo);
		TextView tvRecNo = (TextView)findViewById(R.id.tvRecNo);
		
		// 格式：xiaofeibao;用户ID;子商户号;金额;费率;商家名称;订单号;时间;
		String[] strArrResult = strOrder.split(";");
		// For "xiaofeibao;u;c;10;0.6;n;o;t;" split returns eight fields, since String.split drops
		// the trailing empty string. Field 3 is the amount 10 and field 6 is the order number o. A
		// shorter string leaves these text views unchanged.
		if(strArrResult.length>=8&&
				strArrResult[0].equals("xiaofeibao")){
			tvOrderNo.setText("订单号：" + strArrResult[6]);
				// Field 6 is shown as both the order number and the serial number.
				tvRecNo.setText("流水号：" + strArrResult[6]);
				tvPayMoney.setText("金额：" + strArrResult[3] + "元(RMB)");
		}
		String strPayResult = this.getIntent().getStringExtra("PayResult");
		ImageView imgPayResult = (ImageView)findViewById(R.id.imgViewPayResult);
		// Requires the PayResult extra; PayCash sends "0" for success and "-1" otherwise.
		if(strPayResult.equals("0")){
			tvPayResult.setText(this.getResources().getString(R.string.pay_success));
			imgPayResult.setBackgroundResource(R.drawable.pay_success);
			tvPayResult.setTextColor(this.getResources()
		  			  .getColor(R.color.color_light_green));
		}else{
			tvPayResult.setText(this.getResources().getString(R.string.pay_fail));
			imgPayResult.setBackgroundResource(R.drawable.pay_fail);
			tvPayResult.setTextColor(this.getResources()
		  			  .getColor(R.color.red));
		}

	}
}
