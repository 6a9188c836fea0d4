/*
 * Confirms a registration by showing the userId extra. The back button and the title close the
 * screen, and the confirm button closes it and opens MainActivity with the same ID passed as
 * PhoneNo.
 */
package com.evrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class RegSuccess extends Activity{
	private String fUserId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_success);
		
		fUserId = getIntent().getStringExtra("userId");
		TextView tvUser = (TextView)findViewById(R.id.tvUser);
		tvUser.setText(fUserId);
		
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
        
        Button btnReg = (Button)findViewById(R.id.btnRegSuccess); 
		btnReg.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View arg0) {
				finish();
				// finish() only marks this screen to close, so the intent is still started from
				// this activity.
				Intent intent = new Intent(RegSuccess.this,MainActivity.class);
				intent.putExtra("PhoneNo", fUserId);
				startActivity(intent);
			}
		});

	}
	
}
