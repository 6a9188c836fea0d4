/*
 * An activity that only inflates activity_launch_product_add on creation and has no listeners or
 * data.
 */
package com.evrirel;

import android.app.Activity;
import android.os.Bundle;

public class LaunchProductAdd extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_product_add);
		
	}

}
