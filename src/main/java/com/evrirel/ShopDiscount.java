/*
 * Lets the user type a discount message and post it for the current user. The send button checks
 * the text, opens the shared progress dialog and runs the network call on a background thread.
 * That thread stores the reply in strResult and posts runnableUi through CommonHelper.handler.
 * runnableUi then dismisses the dialog, shows the outcome and closes the screen on a "0" reply.
 */
package com.evrirel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ShopDiscount extends Activity {

	EditText etContent;
	String strContent;
	String strResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_discount);

		// 最新优惠内容
		etContent = (EditText) findViewById(R.id.etContent);
		// 返回按钮点击事件
		Button btnBack = (Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		TextView tvTopTitle = (TextView) findViewById(R.id.tvTitle);
		tvTopTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Starts empty, so if the first request throws before assigning, runnableUi reads "" and
		// reports failure.
		strResult = "";
		// 发送按钮点击事件
		Button btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				strContent = etContent.getText().toString();
				// Whitespace-only input counts as empty. The length check below also measures the
				// trimmed text, so "  ab  " counts as 2, while the untrimmed strContent is what
				// gets sent.
				if (strContent.trim().equals("")) {
					Toast.makeText(ShopDiscount.this, "发送内容不能为空！",
							Toast.LENGTH_SHORT).show();
				}
				else if (strContent.trim().length() > 100) {
					Toast.makeText(ShopDiscount.this, "发送内容字数不能大于50个字！",
							Toast.LENGTH_SHORT).show();
				}
				else {
					CommonHelper.progressDialog = CommonHelper
							.OpenProgressDialog(ShopDiscount.this,
									"正在发布活动信息，请稍等...", "发布");
					// Keeps the network call off the UI thread; strContent and strResult are
					// fields shared by this thread and runnableUi.
					new Thread() {
						@Override
						public void run() {
							try {
								GetHtmlResult getHtmlResult = new GetHtmlResult();
								strResult = getHtmlResult.SendDiscount(
										CommonHelper.UserId, strContent);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Posted even after an exception, so the progress dialog is still
							// dismissed.
							CommonHelper.handler.post(runnableUi);
						}
					}.start();
					CommonHelper.progressDialog.show();

				}

			}
		});
	}

	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			String strInfo = "";
			// A reply other than "-1", "" or "0" leaves strInfo empty: an empty toast shows and
			// the screen stays open.
			if (strResult.equals("-1") || strResult.equals("")) {
				strInfo = "发送失败！";
			} else if (strResult.equals("0")) {
				strInfo = "发送成功！";
				finish();
			}
			CommonHelper.progressDialog.dismiss();
			Toast.makeText(ShopDiscount.this, strInfo, Toast.LENGTH_SHORT)
					.show();
		}
	};

}
