/*
 * Shows a full-screen page for a payment amount passed in by intent. On a button press it builds a
 * semicolon-separated record from the logged-in user's details and that amount, AES-encrypts it
 * and draws it as a QR code. onCreate must read the "loginUser" and "money" extras before wiring
 * the views, because the click handler relies on loginUser, userId and the amount text.
 */
package com.evrirel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.evrirel.obj.AESHelper;
import com.evrirel.obj.LoginResult;
import com.zxing.encoding.EncodingHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 生成二维码
 */
public class CreateSellCode extends Activity {

	private LoginResult loginUser;

	private ImageView qrImgImageView;
	private TextView etPayAmount;
	private String userId;
	private Double fMoney;

	Button generateQRCodeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView at the end of this block,
		// otherwise Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.barcode_create);

		// 获取传递过来的参数
		Intent intent = getIntent();
		loginUser = (LoginResult) intent.getSerializableExtra("loginUser");
		// A missing "money" extra defaults to 0.0, so the field shows "0.0" and any press is
		// refused by the 0.3 minimum check.
		fMoney = intent.getDoubleExtra("money", 0.0d);
		Button btnBack = (Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 页面控件初始化
		userId = loginUser.getUserId();
		etPayAmount = (TextView) findViewById(R.id.etQrPayAmount);
		// The amount is shown via Double.toString, so 12.5 appears as "12.5". The click handler
		// re-parses this text rather than using fMoney.
		etPayAmount.setText(fMoney.toString());
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);

		// 点击按钮生成二维码图
		generateQRCodeButton = (Button) findViewById(R.id.btnCreateQrCode);
		generateQRCodeButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					Float fPayAmount = 0f;
					try {
						// Empty or non-numeric text such as "abc" throws NumberFormatException.
						// The handler then shows the empty-amount toast and stops without drawing
						// a code.
						fPayAmount = Float.valueOf(etPayAmount.getText()
								.toString());
					} catch (Exception ex) {
						// 付款金额不能为空！
						Toast.makeText(CreateSellCode.this,
								R.string.error_payAmount_empty,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// 支付金额不能小于0.3元
					if (fPayAmount < 0.3) {
						// An amount such as "0.25" parses fine but is below 0.3, so it is refused
						// here.
						Toast.makeText(CreateSellCode.this,
								R.string.payAmout_Less, Toast.LENGTH_SHORT)
								.show();
						return;
					}

					// 生成订单号
					Date today = new Date();
					SimpleDateFormat timeformat = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					String currenttime = timeformat.format(today);
					// The order number is userId followed by the 14-digit timestamp. The same
					// timestamp also closes the record below.
					String orderNo = userId + currenttime;
					// The record holds eight fields in fixed order, each ending in ';'. The amount
					// field is the raw text of the view, not the parsed float.
					String contentString = "xiaofeibao" + ";" + userId + ";"
							+ loginUser.getSubCommCode() + ";"
							+ etPayAmount.getText() + ";"
							+ loginUser.getPayPercentage() + ";"
							+ loginUser.getCompanyName() + ";" + orderNo + ";"
							+ currenttime + ";";
					String encryptStr = "";
					try {
						// A failure here is only logged, and the code continues with encryptStr
						// unchanged.
						encryptStr = AESHelper.encrypt(contentString,
								"YOUR_AES_KEY");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The QR size comes from the button's current pixel width. A WriterException
					// from encoding lands in the outer catch, which shows the error toast.
					final Bitmap qrCodeBitmap = EncodingHandler
							.createQRCode(encryptStr,
									generateQRCodeButton.getWidth());
					qrImgImageView.setImageBitmap(qrCodeBitmap);

				} catch (WriterException e) {
					Toast.makeText(CreateSellCode.this,
							R.string.error_createQrCode, Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			}
		});
	}
}
