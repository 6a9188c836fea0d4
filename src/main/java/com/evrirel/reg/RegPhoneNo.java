/*
 * Handles the first registration screen: it checks a phone number on the device, asks the server
 * about it, and on success opens the code-verification screen. A click on the next button checks
 * the agreement box and the number, then opens the static CommonHelper.progressDialog. It then
 * runs CheckPhoneNo on a new thread, which stores its code in fRet and posts runnableUi through
 * CommonHelper.handler. runnableUi reads fRet, closes the dialog, and either shows an alert or
 * starts RegVerifyCode with the number.
 */
package com.evrirel.reg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.CommonHelper;
import com.evrirel.GetHtmlResult;
import com.evrirel.R;

public class RegPhoneNo extends Activity {
    private EditText etPhoneNo;
    /**
     * Result code of the last server check, written by the worker thread and read by runnableUi: 0
     * accepted, -2 number already registered, -1 failure, which also covers any exception thrown
     * by the call.
     */
    private Integer fRet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_phone_no);

        etPhoneNo = (EditText) this.findViewById(R.id.etRegPhoneNo);
        Button btnPhoneNo = (Button) this.findViewById(R.id.btnRegPhoneNo);
        btnPhoneNo.setOnClickListener(new PhoneNextClickListener());

        // 注册协议
        TextView tvLink = (TextView) this.findViewById(R.id.tvAgreeLink);
        tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the agreement page's address to whatever app handles ACTION_VIEW, and this
                // screen stays underneath it.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.regapp.example/agreement.html"));
                RegPhoneNo.this.startActivity(it);
            }
        });

        Button btnBack = (Button) this.findViewById(R.id.btnLeft);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegPhoneNo.this.finish();
            }
        });
    }

    class PhoneNextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Set to 1 only when the number passes the check below; if it stays 0, the format
            // toast is shown and no request starts.
            Integer iPhoneNO = 0;
            CheckBox chkAgree = (CheckBox) RegPhoneNo.this.findViewById(R.id.chkAgree);
            if (!chkAgree.isChecked()) {
                Toast.makeText(RegPhoneNo.this, "不同意注册协议，不能注册!", Toast.LENGTH_SHORT).show();
            } else {
                // The number must not be blank, and length() counts the untrimmed text, so any 11
                // characters that are not all blank pass.
                if (!(RegPhoneNo.this.etPhoneNo.getText().toString().trim().equals("")) && RegPhoneNo.this.etPhoneNo.length() == 11) {
                    iPhoneNO = 1;
                }
                if (iPhoneNO == 0) {
                    Toast.makeText(RegPhoneNo.this, "手机号码输入格式非法，请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is kept in the shared static field so runnableUi can dismiss it
                    // later; show() runs on this thread after the worker has been started.
                    CommonHelper.progressDialog = CommonHelper.OpenProgressDialog(RegPhoneNo.this,
                            "正在注册，请稍等...", "登陆");
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Sends the raw, untrimmed text; fRet is assigned before
                                // runnableUi is posted, so the runnable always sees this request's
                                // result.
                                fRet = CheckPhoneNo(etPhoneNo.getText().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                fRet = -1;
                            }
                            CommonHelper.handler.post(runnableUi);
                        }
                    }.start();
                    CommonHelper.progressDialog.show();
                }
            }
        }
    }

    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            String strInfo = "";
            Boolean bRet = false;
            // Only -1, -2 and 0 are matched; any other code leaves strInfo empty and bRet false,
            // so an alert with an empty message appears.
            if (fRet == -1) {
                strInfo = "注册失败，请检查网络是否连通！";
            } else if (fRet == -2) {
                strInfo = "该用户已存在！";
            } else if (fRet == 0) {
                bRet = true;
            }
            if (!bRet)
            {
                new AlertDialog.Builder(RegPhoneNo.this).setTitle("提示").setMessage(
                        strInfo).setNeutralButton("关闭",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                CommonHelper.progressDialog.dismiss();
            } else {
                System.out.println("c");
                CommonHelper.progressDialog.dismiss();
                Intent intent = new Intent(RegPhoneNo.this, RegVerifyCode.class);
                // The box is read again here, so the number passed on is its current untrimmed
                // text, including any edit made while the request ran.
                intent.putExtra("PhoneNo",etPhoneNo.getText().toString());
                RegPhoneNo.this.startActivity(intent);
            }
        }
    };

    /**
     * Builds a new GetHtmlResult for each call and returns its code unchanged; it is called only
     * from the worker thread above.
     */
    private Integer CheckPhoneNo(String phoneNo) {
        GetHtmlResult getHtmlResult = new GetHtmlResult();
        return getHtmlResult.CheckPhoneNo(phoneNo);
    }
}
