/*
 * Shows the values the membership form submitted, read from the "name", "email", "tel" and "sfz"
 * extras that OpenXfb puts on its intent, in four text views. The header back button and the
 * return button both just finish this screen. The score button opens InsuranceMenu on top and
 * leaves this screen in the back stack.
 */
package com.evrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class OpenXfbSuccess extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去掉Activity上面的状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				   WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
		setContentView(R.layout.activity_open_xfb_success);
		
		Button btnBack = (Button)findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				OpenXfbSuccess.this.finish();				
			}
		});
		
		// Keys must match those OpenXfb passes to putExtra; a missing key gives null from
		// getStringExtra.
		String sName = getIntent().getStringExtra("name");
		String sEmail = getIntent().getStringExtra("email");
		String sTel = getIntent().getStringExtra("tel");
		String sSfz = getIntent().getStringExtra("sfz");
		
		
		TextView tvName = (TextView)findViewById(R.id.tvOpenName);
		TextView tvEmail = (TextView)findViewById(R.id.tvOpenEmail);
		TextView tvTel = (TextView)findViewById(R.id.tvOpenTel);
		TextView tvSfz = (TextView)findViewById(R.id.tvOpenSfz);
				
		tvName.setText(sName);
		tvEmail.setText(sEmail);
		tvTel.setText(sTel);
		tvSfz.setText(sSfz);
		
		Button btnReturn = (Button)this.findViewById(R.id.btnReturn);
		Button btnScore = (Button)this.findViewById(R.id.btnScore);
		
		btnReturn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				OpenXfbSuccess.this.finish();				
			}
		});
		
		
		btnScore.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent fIntent = new Intent(OpenXfbSuccess.this, InsuranceMenu.class);
				startActivity(fIntent);
				
			}
		});

	}

}
