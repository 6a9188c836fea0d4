/*
 * Hosts a payment page in a WebView and turns the final merchant result page into a PayResult
 * screen. The URL, order info and pay type come from the intent. After each page finishes loading,
 * its HTML is pushed through the JavaScript interface "handler" into show. show acts only when the
 * page is the merchant URL and contains a result element. It then closes this activity and starts
 * PayResult with "0" for code "0000" and "-1" for anything else.
 */
package com.evrirel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evrirel.obj.LoginResult;

public class WebViewActivity extends Activity {

	WebView webView;
	String webContent;
	Button bt;
	LoginResult loginUser;

	private String fOrderInfo;
	Integer fPayType;
	// 只有支付平台返回的商户页面（MERCHANTURL）才能给出支付结果
	private volatile boolean fMerchantPage;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		CommonHelper.progressDialog = CommonHelper.OpenProgressDialog(this,
				"页面加载中,请稍后...", "");
		CommonHelper.progressDialog.show();

		String str = this.getIntent().getStringExtra("url");
		fOrderInfo = this.getIntent().getStringExtra("OrderInfo");
		// Defaults to 0 when the intent has no "PayType" extra.
		fPayType = this.getIntent().getIntExtra("PayType", 0);

		webView = new WebView(this);

		setContentView(webView);

		webView.loadUrl(str);
		webView.getSettings().setJavaScriptEnabled(true); // 可用JS
		webView.addJavascriptInterface(new Handler(), "handler");
		webView.setWebViewClient(new WebViewClient() { // 覆盖onPageFinished
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Cleared at every page start so that a result found in a later non-merchant page
				// is not accepted.
				fMerchantPage = false;
			}

			public void onPageFinished(WebView view, String url) {

				CommonHelper.progressDialog.dismiss();
				fMerchantPage = url.startsWith("http://www.shop-host.example/XFB_MERCHANTURL.aspx");

				webContent = "";

				// 由于采用异步加载的，所以可以在OnloadFinished中使用
				view.loadUrl("javascript:window.handler.show("
						+ "document.getElementsByTagName('html')[0].innerHTML);");

				// 判断是否是最终返回结果的页面
				if (webContent.indexOf("<result>") < 0) {
					super.onPageFinished(view, url);
				}
			};
		});
	}

	// JS回调类
	class Handler {
		@JavascriptInterface
		public void show(String data) {
			webContent = data;
			// 判断是否是最终返回结果的页面
			if (fMerchantPage && webContent.indexOf("<result>") >= 0) {
				// finish only marks the activity to end, so the startActivity calls below still
				// launch PayResult.
				finish();

				// 支付结果界面
				Intent intent = new Intent(WebViewActivity.this,
						PayResult.class);
				intent.putExtra("OrderInfo", fOrderInfo);

				// Takes the text between the first <result> and </result>; for
				// "<result>0000</result>" this gives "0000", which maps to PayResult "0".
				String strResult = webContent.substring(webContent
						.indexOf("<result>") + "<result>".length(), webContent
						.indexOf("</result>"));

				if (strResult.equals("0000")) {
					intent.putExtra("PayResult", "0");
					intent.putExtra("PayType", fPayType);
					startActivity(intent);
				} else {
					intent.putExtra("PayResult", "-1");
					intent.putExtra("PayType", fPayType);
					startActivity(intent);
				}

			}
		}
	}
}
