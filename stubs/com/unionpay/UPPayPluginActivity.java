// Stand-in for the UnionPay payment plugin (a billing service): the plugin screen. It finishes
// at once with RESULT_OK and the extra "pay_result" = UPPayAssistEx's answer ("cancel" unless a
// test set another).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayPluginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", UPPayAssistEx.answer());
        setResult(RESULT_OK, data);
        finish();
    }
}
