/*
 * Handles the second registration step: it takes the number passed in as the PhoneNo extra, lets
 * the user repeat the server number check, and then sends the code, number and password for
 * registration. Two flows share the fRet field and the static CommonHelper.progressDialog. The
 * get-code button hides the code layout, runs CheckPhoneNo on a worker thread, and posts
 * runnableUiSms, which shows the layout again only on 0. The register button validates the inputs,
 * runs CheckVerifyCode on another worker thread, and posts runnableUi, which alerts on failure or
 * starts RegSuccess with the trimmed number as userId.
 */
package com.evrirel.reg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.CommonHelper;
import com.evrirel.GetHtmlResult;
import com.evrirel.R;
import com.evrirel.RegSuccess;

public class RegVerifyCode extends Activity {

    private EditText etPhoneNo;
    private EditText etConfirmPwd;
    private EditText etPwd;
    private EditText etVerifyCode;
    private Button btnGetVerifyCode;
    /**
     * Holds the result of whichever request finished last; both runnables read it after their
     * worker thread has written it. It uses the same codes as the first screen, but -2 means
     * something different in each runnable.
     */
    private Integer fRet;
    private LinearLayout layout;
    /**
     * The trimmed number from the last register click; runnableUi passes it on as the userId
     * extra.
     */
    private String fPhoneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_verify_code);

        etPhoneNo = (EditText) this.findViewById(R.id.etPhoneNo);
        // Later steps read this box rather than the extra, so any edit made here changes the
        // number that is checked and sent.
        etPhoneNo.setText(getIntent().getStringExtra("PhoneNo"));

        etVerifyCode = (EditText) this.findViewById(R.id.etVerifyCode);//验证码输入框
        Button btnVerifyCode = (Button) this.findViewById(R.id.btnVerifyCode);//注册按钮
        btnVerifyCode.setOnClickListener(new VerifyCodeClickListener());
        etPwd = (EditText) this.findViewById(R.id.etPwd);//密码输入框
        btnGetVerifyCode = (Button) this.findViewById(R.id.btnGetVerifyCode);//获取验证码按钮
        layout = (LinearLayout) this.findViewById(R.id.layout);//获取验证码相关框框
        Button btnBack = (Button) this.findViewById(R.id.btnLeft);//返回按钮
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegVerifyCode.this.finish();
            }
        });
        TextView tvTopTitle = (TextView) this.findViewById(R.id.tvTitle);//返回Title
        tvTopTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegVerifyCode.this.finish();
            }
        });

        btnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // INVISIBLE hides the layout but keeps its space. It becomes visible again only on
                // a 0 result in runnableUiSms, so a failed or errored check leaves the code inputs
                // hidden.
                layout.setVisibility(View.INVISIBLE);
                CommonHelper.progressDialog = CommonHelper.OpenProgressDialog(RegVerifyCode.this,
                        "正在获取验证码，请稍等...", "提示");
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Runs the same server check as the first screen, on the untrimmed box
                            // text, with no local length check before it.
                            fRet = CheckPhoneNo(etPhoneNo.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            fRet = -1;
                        }
                        CommonHelper.handler.post(runnableUiSms);
                    }
                }.start();
                CommonHelper.progressDialog.show();
            }
        });
    }

    Runnable runnableUiSms = new Runnable() {
        @Override
        public void run() {
            String strInfo = "";
            Boolean bRet = false;
            // The messages match the first screen because the same check runs. A code other than
            // -1, -2 or 0 gives an alert with empty text, and the layout stays hidden.
            if (fRet == -1) {
                strInfo = "注册失败，请检查网络是否连通！";
            } else if (fRet == -2) {
                strInfo = "该用户已存在！";
            } else if (fRet == 0) {
                bRet = true;
                layout.setVisibility(View.VISIBLE);
            }
            if (!bRet)
            {
                new AlertDialog.Builder(RegVerifyCode.this).setTitle("提示").setMessage(
                        strInfo).setNeutralButton("关闭",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
            // Dismissed on every outcome, whereas the alert is shown only on failure.
            CommonHelper.progressDialog.dismiss();
        }
    };

    class VerifyCodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String strCode = etVerifyCode.getText().toString().trim();
            String strPwd = etPwd.getText().toString().trim();
            EditText etConfirmPwd = (EditText) RegVerifyCode.this.findViewById(R.id.etConfirmPwd);
            String strConfirmPwd = etConfirmPwd.getText().toString().trim();
            CheckBox chkAgree = (CheckBox) RegVerifyCode.this.findViewById(R.id.chkAgree);
            if (!chkAgree.isChecked()) {
                Toast.makeText(RegVerifyCode.this, "不同意注册协议，不能注册!", Toast.LENGTH_SHORT).show();
            } else {
                        // Assigned before the checks below, so even a click that fails validation
                        // overwrites fPhoneNo.
                        fPhoneNo = etPhoneNo.getText().toString().trim();
                        // Checks run in order: number length, matching passwords, a non-empty
                        // password, then a non-empty code. The first check that fails shows a toast
                        // and nothing is sent.
                        if (etPhoneNo.getText().toString().trim().length() != 11) {
                            Toast.makeText(RegVerifyCode.this, "手机号码输入格式非法，请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                        } else if (!strPwd.equals(strConfirmPwd)) {
                            Toast.makeText(RegVerifyCode.this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
                        } else if (strPwd.equals("")) {
                            Toast.makeText(RegVerifyCode.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                        } else if (strCode.trim().equals("")) {
                            Toast.makeText(RegVerifyCode.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                        } else {
                            CommonHelper.progressDialog = CommonHelper.OpenProgressDialog(RegVerifyCode.this,
                                    "正在注册，请稍等...", "提示");
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        // The code and password are sent as they were checked, trimmed.
                                        fRet = CheckVerifyCode(strCode, fPhoneNo, strPwd);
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
                if (fRet == -1) {
                    strInfo = "注册失败，请检查网络是否连通！";
                } else if (fRet == -2) {
                    // Here -2 means the code was rejected, not that the user already exists as it
                    // does in runnableUiSms.
                    strInfo = "验证码错误！";
                } else if (fRet == 0) {
                    bRet = true;
                }
                if (!bRet)
                {
                    new AlertDialog.Builder(RegVerifyCode.this).setTitle("提示").setMessage(
                            strInfo).setNeutralButton("关闭",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    // The progress dialog is closed on both branches; on failure this happens
                    // after the alert is shown.
                    CommonHelper.progressDialog.dismiss();
                } else {
                    System.out.println("c");
                    CommonHelper.progressDialog.dismiss();
                    Intent intent = new Intent(RegVerifyCode.this, RegSuccess.class);
                    // Passes the trimmed number saved at click time, not the box's current text.
                    intent.putExtra("userId", fPhoneNo);
                    RegVerifyCode.this.startActivity(intent);
                }
            }
        };

        /**
         * Same wrapper as on the first screen; only the get-code button's worker thread calls it.
         */
        private Integer CheckPhoneNo(String phoneNo) {
            GetHtmlResult getHtmlResult = new GetHtmlResult();
            return getHtmlResult.CheckPhoneNo(phoneNo);
        }

        /**
         * Forwards the code, number and password in this order to a new GetHtmlResult and returns
         * its result unchanged. It runs on the worker thread started by VerifyCodeClickListener.
         */
        private Integer CheckVerifyCode(String verifyCode, String phoneNo, String pwd) {
            GetHtmlResult getHtmlResult = new GetHtmlResult();
            return getHtmlResult.CheckVerifyCode(verifyCode, phoneNo, pwd);
        }
    }
