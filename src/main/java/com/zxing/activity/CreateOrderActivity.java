package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrirel.CreateSellCode;
import com.evrirel.LaunchProductAdd;
import com.evrirel.LaunchProductList;
import com.evrirel.PayCash;
import com.evrirel.R;
import com.evrirel.ShopDiscount;
import com.evrirel.list.Score_Record;
import com.evrirel.obj.LoginResult;

/**
 * 商户首页: opens the seller's screens with what each of them reads.
 */
public class CreateOrderActivity extends Activity {

	private LoginResult loginUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seller_menu);
		loginUser = (LoginResult) getIntent().getSerializableExtra("loginUser");

		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		open(R.id.btnCreateQrCode, CreateSellCode.class);
		open(R.id.btnPayCash, PayCash.class);
		open(R.id.btnMainDiscount, ShopDiscount.class);
		open(R.id.btnScore, Score_Record.class);
		open(R.id.btnAdd, LaunchProductAdd.class);
		open(R.id.launch_product_query, LaunchProductList.class);
	}

	private void open(int viewId, final Class<?> screen) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateOrderActivity.this, screen);
				intent.putExtra("loginUser", loginUser);
				intent.putExtra("UserId", loginUser.getUserId());
				startActivity(intent);
			}
		});
	}
}
