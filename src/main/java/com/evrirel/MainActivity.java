/*
 * Runs the login screen. On start it pre-fills the user and password fields and their checkboxes
 * from the "User" shared preferences. It also keeps a Baidu LocationClient writing latitude and
 * longitude while the screen is visible. A login click runs the server query on a worker thread,
 * which posts runnableUi to the main thread through CommonHelper.handler. runnableUi reads the
 * login state, saves the credentials as the checkboxes say, stores the result in CommonHelper and
 * opens the next screen chosen by user class. onCreate must set CommonHelper.handler before any
 * click, because the worker thread posts through it.
 */
package com.evrirel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evrirel.obj.LoginResult;
import com.evrirel.reg.RegVerifyCode;
import com.zxing.activity.CreateOrderActivity;

import java.io.IOException;

public class MainActivity extends Activity {

    private ArrayAdapter<String> adapter;
    private LoginResult loginResult;
    private Button login_bt;
    private Button exit_bt;
    private boolean bLogin = false;
    /**
     * Holds the saved password after onCreate, then the typed password from each login click;
     * runnableUi passes it to SaveUserId.
     */
    private String strPwd;
    /**
     * Set from the user field on each login click and saved by runnableUi after a successful
     * login.
     */
    private String strUser;
    private String string;
    private String userCode;
    CheckBox chkPwd;
    CheckBox chkUser;
    EditText edtPwd;
    EditText edtUser;
    private Spinner spnUser;

    TelephonyManager tm;
    CdmaCellLocation location;

    /**
     * Both coordinates start at 0.0. isValidUserId treats both being exactly zero as "no fix yet".
     * They are also handed on as the "la" and "lo" extras.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private LocationClient locationClient = null;
    /**
     * Scan interval in milliseconds for setScanSpan, so the client reports about every two
     * seconds.
     */
    private static final int UPDATE_TIME = 2000;
    private static int LOCATION_COUTNS = 0;


    /**
     * Pairs with onPause, so location updates run only while this screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.locationClient != null) {
            if (!this.locationClient.isStarted()) {
                this.locationClient.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.locationClient != null) {
            if (this.locationClient.isStarted()) {
                this.locationClient.stop();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login);
        Button btnBack = (Button) this.findViewById(R.id.btnLeft);
        // The back button opens BuyMainPage without logging in, passing the current coordinates.
        // These are still 0.0 if no fix has arrived yet.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this, BuyMainPage.class);
                intent.putExtra("la", latitude);
                intent.putExtra("lo", longitude);
                startActivity(intent);
            }
        });

        // Requests bd09ll coordinates, prefers network positioning, rescans every UPDATE_TIME ms
        // and asks for full address data. The client is started and asked for a location before
        // the listener is registered.
        this.locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setPriority(LocationClientOption.NetWorkFirst);
        option.setProdName("xfb");
        option.setScanSpan(UPDATE_TIME);
        option.setAddrType("all");
        this.locationClient.setLocOption(option);
        this.locationClient.start();
        this.locationClient.requestLocation();
        this.locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    // Only fixes of type 68, GPS or network update the coordinates. Any other
                    // result leaves the previous values, which may still be 0.0.
                    if (location.getLocType() == 68 || location.getLocType() == BDLocation.TypeGpsLocation
                            || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
            }

            @Override
            public void onReceivePoi(BDLocation bdLocation) {

            }
        });

        // Keys "UserId" and "Pwd" default to the empty string, which below means "nothing saved"
        // and leaves the matching checkbox unchecked.
        SharedPreferences preferences = getSharedPreferences("User", Context.MODE_PRIVATE);

        String strUserId = preferences.getString("UserId", "");
        this.strPwd = preferences.getString("Pwd", "");

        this.edtUser = (EditText) this.findViewById(R.id.edtUser);
        this.edtUser.setText(strUserId);
        this.edtPwd = (EditText) this.findViewById(R.id.edtPwd);
        this.chkUser = (CheckBox) this.findViewById(R.id.chkUser);
        this.chkPwd = (CheckBox) this.findViewById(R.id.chkPwd);
        if (strUserId.equals("")) {
            this.chkUser.setChecked(false);
        } else {
            this.chkUser.setChecked(true);
        }

        if (this.strPwd.equals("")) {
            this.chkPwd.setChecked(false);
        } else {
            this.chkPwd.setChecked(true);
        }

        if (this.chkPwd.isChecked()) {
            this.edtPwd.setText(this.strPwd);
        }

        if (this.chkUser.isChecked()) {
            this.edtUser.setText(strUserId);
        }
        // A "PhoneNo" extra overrides the saved user id in the user field.
        if (getIntent().hasExtra("PhoneNo")) {
            this.edtUser.setText(getIntent().getStringExtra("PhoneNo"));
        }

        // Created on the main thread here. Worker threads in this and other screens post their
        // result runnables through this shared handler.
        CommonHelper.handler = new Handler();
        this.login_bt = (Button) this.findViewById(R.id.login_btn);
        this.login_bt.setOnClickListener(new LoginClickListener());
        Button btnReg = (Button) this.findViewById(R.id.btnReg);
        btnReg.setOnClickListener(new RegClickListener());


    }

    /**
     * Stops the client and drops the reference. The reference is cleared only when the client was
     * still running, so after onPause has stopped it, it stays set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时销毁定位
        if (this.locationClient != null) {
            if (this.locationClient.isStarted()) {
                this.locationClient.stop();
                this.locationClient = null;
            }
        }


    }

    /**
     * Runs on the main thread after a login attempt. The states "-1", "-2" and "-3" map to a
     * network, a credentials and a not-reviewed message. Any other state counts as success.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            String strInfo = "";
            Boolean bRet = false;
            if (loginResult != null) {
                String strLoginRet = loginResult.getLoginState();
                if (strLoginRet.equals("-1")) {
                    strInfo = "登录失败，请检查网络是否连通！";
                } else if (strLoginRet.equals("-2")) {
                    strInfo = "用户名或者密码错误！";
                } else if (strLoginRet.equals("-3")) {
                    strInfo = "未审核！";
                } else {
                    bRet = true;
                }

                if (!bRet) {

                    // Shows the error with a close button that only dismisses the dialog, then
                    // hides the progress dialog opened by the click.
                    new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage(strInfo).setNeutralButton("关闭", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    CommonHelper.progressDialog.dismiss();

                } else {
                    // The user id is kept in CommonHelper.UserId. ModifyPassword shows it as the
                    // phone number.
                    CommonHelper.UserId = loginResult.getUserId();
                    System.out.println("c");

                    // Saves the user and password captured at click time, each only if its
                    // checkbox is ticked.
                    SaveUserId(strUser, strPwd);

                    CommonHelper.progressDialog.dismiss();

                    CommonHelper.g_LoginResult = loginResult;

                    // User class "2" opens CreateOrderActivity, and "1" opens BuyMainPage with the
                    // coordinates added. Both carry the LoginResult serialized under "loginUser".
                    // Any other class stays on this screen with the progress dialog already
                    // dismissed.
                    if (loginResult.getUserClass().equals("2")) {
                        Intent intent = new Intent(MainActivity.this, CreateOrderActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("loginUser", loginResult);
                        intent.putExtras(bundle);
                        MainActivity.this.startActivity(intent);
                    } else if (loginResult.getUserClass().equals("1")) {
                        Intent intent =new Intent(MainActivity.this,BuyMainPage.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("loginUser", loginResult);
                        intent.putExtra("la", latitude);
                        intent.putExtra("lo", longitude);
                        intent.putExtras(bundle);
                        MainActivity.this.startActivity(intent);
                    }

                }
            }
        }

    };

    /**
     * Runs on the worker thread. If no Baidu fix has arrived, it reads the CDMA cell location and
     * divides the base station coordinates by 14400.0. Any exception is swallowed, including the
     * ClassCastException when the cell location is not a CdmaCellLocation. In that case the
     * coordinates stay 0.0. The query then gets longitude before latitude as strings, e.g. "0.0".
     */
    private LoginResult isValidUserId(String UserId, String Pwd) throws IOException {
        try {
            if (this.longitude == 0.0 && this.latitude == 0.0) {
                this.tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                this.location = (CdmaCellLocation) this.tm.getCellLocation();

                this.latitude = this.location.getBaseStationLatitude() / 14400.0;
                this.longitude = this.location.getBaseStationLongitude() / 14400.0;
            }
        } catch (Exception ex) {
        }


        GetHtmlResult getHtmlResult = new GetHtmlResult();
        return getHtmlResult.QueryLogin(UserId, Pwd, Double.toString(this.longitude), Double.toString(this.latitude));
    }

    /**
     * Writes each value only when its checkbox is ticked, otherwise an empty string. onCreate
     * reads that empty string as nothing saved. commit writes synchronously.
     */
    public void SaveUserId(String UserId, String Pwd) {
        SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        if (this.chkUser.isChecked()) {
            editor.putString("UserId", UserId);
        } else {
            editor.putString("UserId", "");
        }

        if (this.chkPwd.isChecked()) {
            editor.putString("Pwd", Pwd);
        } else {
            editor.putString("Pwd", "");
        }

        editor.commit();
    }

    /**
     * Clears the previous result and reads both fields. It rejects an empty user name, while an
     * empty password is allowed through. It then starts the login thread.
     */
    class LoginClickListener implements View.OnClickListener {
        public void onClick(View v) {
            MainActivity.this.loginResult = null;
            EditText editPwd = (EditText) MainActivity.this.findViewById(R.id.edtPwd);
            strPwd = editPwd.getText().toString();


            EditText editText = (EditText) MainActivity.this.findViewById(R.id.edtUser);
            strUser = editText.getText().toString();
            if (strUser.equals("")) {
                new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("请输入用户名！").setNeutralButton("关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                return;
            }
            // The progress dialog is stored in CommonHelper before the thread starts, so
            // runnableUi can dismiss it.
            CommonHelper.progressDialog = CommonHelper.OpenProgressDialog(MainActivity.this, "正在登陆，请稍等...", "登陆");

            new Thread() {
                @Override
                public void run() {
                    try {

                        // Any exception from the query becomes state "-1", so runnableUi shows the
                        // network message instead of doing nothing.
                        loginResult = isValidUserId(strUser, strPwd);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loginResult = new LoginResult();
                        loginResult.setLoginState("-1");
                    }
                    // Dialogs and starting activities must happen on the main thread, so the
                    // result is handed over through the handler.
                    CommonHelper.handler.post(runnableUi);
                }
            }.start();

            // The posted runnable runs in a later main-loop turn, after this click handler
            // returns, so show always happens before runnableUi dismisses it.
            CommonHelper.progressDialog.show();
        }
    }


    /**
     * Opens the RegVerifyCode screen.
     */
    class RegClickListener implements View.OnClickListener {
        public void onClick(View v) {

            Intent intent = new Intent(MainActivity.this, RegVerifyCode.class);
            MainActivity.this.startActivity(intent);

        }
    }

}
