/*
 * Runs the password change screen. The phone field is filled from CommonHelper.UserId, set at
 * login. The click listener validates the fields and calls the server on a worker thread. It posts
 * runnableUi through CommonHelper.handler, which MainActivity must already have created. Result
 * codes: empty for a network problem, "-2" for a wrong old password, "-1" for failure and "0" for
 * success.
 */
package com.evrirel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ModifyPassword  extends  Activity
{
    private Button btnGetVerifyCode;
    private LinearLayout layout;
    private EditText etNewPwd;
    private EditText etOldPwd;
    private  EditText etConfirmPwd;
    TextView etPhoneNo;
    /**
     * Server reply for the last attempt, written by the worker thread and read by runnableUi.
     */
    private String fRet;
    private String fPhoneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_modify_password);
        etPhoneNo = (TextView)this.findViewById(R.id.etPhoneNo);
        // The new password is read from the etVerifyCode view, and the btnVerifyCode button
        // submits the change.
        etNewPwd = (EditText)this.findViewById(R.id.etVerifyCode);
        Button btnModify =  (Button)this.findViewById(R.id.btnVerifyCode);
        btnModify.setOnClickListener(new ModifyClickListener());
        etOldPwd = (EditText)this.findViewById(R.id.etPwd);

        etPhoneNo.setText(CommonHelper.UserId);

        Button btnBack = (Button)this.findViewById(R.id.btnLeft);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               finish();
            }
        });

        TextView tvTopTitle = (TextView)this.findViewById(R.id.tvTitle);
        tvTopTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });



    }



    /**
     * Maps the reply to a message. A non-empty code other than "-2", "-1" or "0" matches no
     * branch, so bRet stays false and an alert with an empty message is shown.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            String strInfo = "";
            Boolean bRet = false;
            if (fRet.equals("")) {
                strInfo = "请检查网络是否连通！";
            } else if(fRet.equals("-2")){
                strInfo = "原密码错误 ！";
            }else if (fRet.equals("-1")){
                strInfo = "修改失败！";
            } else if(fRet.equals("0")){
                bRet = true;
            }

            if (!bRet) {

                new AlertDialog.Builder(ModifyPassword.this).setTitle("提示").setMessage(strInfo).setNeutralButton("关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                CommonHelper.progressDialog.dismiss();

            } else {
                System.out.println("c");

                CommonHelper.progressDialog.dismiss();


                Toast.makeText(ModifyPassword.this,"修改密码成功！",Toast.LENGTH_SHORT).show();



            }
        }

    };

    /**
     * GetHtmlResult.ModifyPassword takes phone, old and then new password, so the arguments are
     * reordered here.
     */
    private String ChangePassword(String newPwd, String phoneNo, String oldPwd) {
        GetHtmlResult getHtmlResult = new GetHtmlResult();
        return getHtmlResult.ModifyPassword(phoneNo, oldPwd, newPwd);
    }


    /**
     * Checks in order that the trimmed phone is exactly 11 characters, new equals confirm, new is
     * not empty and old is not empty. The first failure shows a toast and stops. For example, an
     * empty new and confirm pass the equality check and then fail the empty check.
     */
    class ModifyClickListener implements View.OnClickListener {
        public void onClick(View v) {
            String strNewPwd = etNewPwd.getText().toString().trim();
            String strOldPwd =etOldPwd.getText().toString().trim();
            EditText etConfirmPwd = (EditText)findViewById(R.id.etConfirmPwd);
            String strConfirmPwd = etConfirmPwd.getText().toString().trim();
            fPhoneNo = etPhoneNo.getText().toString().trim();




            if (etPhoneNo.getText().toString().trim().length() != 11) {
                Toast.makeText(ModifyPassword.this, "手机号码输入格式非法，请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                return;
            }else if(!strNewPwd.equals(strConfirmPwd)){
                 Toast.makeText(ModifyPassword.this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
                return;
            }else if (strNewPwd.equals("")) {
                Toast.makeText(ModifyPassword.this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }else if(strOldPwd.trim().equals("")){
                Toast.makeText(ModifyPassword.this, "原密码不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }

            // Created before the thread starts so runnableUi can dismiss it.
            CommonHelper.progressDialog = CommonHelper.OpenProgressDialog(ModifyPassword.this, "正在修改，请稍等...", "提示");
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The trimmed local passwords are captured by the anonymous thread, and
                        // the phone comes from fPhoneNo set above.
                        fRet = ChangePassword(strNewPwd, fPhoneNo, strOldPwd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonHelper.handler.post(runnableUi);
                }
            }.start();

            CommonHelper.progressDialog.show();



        }
    }
}
