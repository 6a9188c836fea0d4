/*
 * Seller home. It reads the logged-in LoginResult from the loginUser extra and wires each menu
 * button to start one screen. Every intent is built once in onCreate, so each tap starts the same
 * intent with the extras captured then. The left button finishes the screen.
 */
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
		// Must be present, because getUserId is called on it below while the buttons are wired.
		loginUser = (LoginResult) getIntent().getSerializableExtra("loginUser");

		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		open(R.id.btnCreateQrCode, new Intent(this, CreateSellCode.class).putExtra("loginUser", loginUser));
		open(R.id.btnPayCash, new Intent(this, PayCash.class).putExtra("loginUser", loginUser));
		// The discount, product-add and product-list screens get no extras.
		open(R.id.btnMainDiscount, new Intent(this, ShopDiscount.class));
		open(R.id.btnScore, new Intent(this, Score_Record.class).putExtra("UserId", loginUser.getUserId()));
		open(R.id.btnAdd, new Intent(this, LaunchProductAdd.class));
		open(R.id.launch_product_query, new Intent(this, LaunchProductList.class));
	}

	/** The entry opens its screen with what that screen reads. */
	private void open(int viewId, final Intent intent) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
	}
}
