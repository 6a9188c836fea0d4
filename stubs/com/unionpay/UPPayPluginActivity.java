// Stand-in for the UnionPay payment plugin (a billing service): the plugin screen. It answers
// RESULT_OK with the extra "pay_result" = UPPayAssistEx's answer ("cancel" unless a test set
// another). A "success" is first reported to the shop's backend, as the payment network does.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.InputStream;
import java.net.URL;

public class UPPayPluginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String answer = UPPayAssistEx.answer();
        final String tn = getIntent().getStringExtra("tn");
        new Thread() {
            @Override
            public void run() {
                if ("success".equals(answer)) {
                    try (InputStream in = new URL("http://www.shop-host.example/xfb_callback.aspx?tn=" + tn).openStream()) {
                        in.readAllBytes();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, new Intent().putExtra("pay_result", answer));
                        finish();
                    }
                });
            }
        }.start();
    }
}
