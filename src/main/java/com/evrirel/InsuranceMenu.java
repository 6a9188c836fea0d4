/*
 * A menu screen: its back button closes it, and its accident entry opens InsuranceAccident with
 * CommonHelper.UserId passed as the "UserId" extra.
 */
package com.evrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class InsuranceMenu extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_menu);
		
		// btnLeft is the back-button id that each of these screens' layouts uses, and every screen
		// here finishes on it.
		Button btnBack = (Button)findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView tvAccident=(TextView)findViewById(R.id.tvAccident);
		tvAccident.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(InsuranceMenu.this,InsuranceAccident.class);
				intent.putExtra("UserId", CommonHelper.UserId);
				startActivity(intent);
			}
		});
		
	}
}
