/*
 * An activity that only inflates activity_launch_product_list on creation and has no listeners or
 * data.
 */
package com.evrirel;

import android.app.Activity;
import android.os.Bundle;

public class LaunchProductList extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_product_list);
	}
}
