// Stand-in for the UnionPay payment plugin (a billing service): startPay opens the stand-in
// plugin screen UPPayPluginActivity for result (request code 10); it answers the extra
// "pay_result" = "cancel" (not paid) unless a test has set another answer with setTestAnswer
// ("success", "fail", "cancel"). Only tests call setTestAnswer; app code never does.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class UPPayAssistEx {
    private static final int REQUEST_CODE = 10;
    private static final String DEFAULT_ANSWER = "cancel";

    private static volatile String testAnswer = DEFAULT_ANSWER;

    private UPPayAssistEx() {
    }

    /** For tests only: the "pay_result" the plugin gives; null puts back the default "cancel". */
    public static void setTestAnswer(String answer) {
        testAnswer = answer == null ? DEFAULT_ANSWER : answer;
    }

    static String answer() {
        return testAnswer;
    }

    /** Returns 0 when the plugin was started (the stand-in is always "installed"). */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        // spId, sysProvider and mode are ignored here; the real plugin uses mode to pick its test
        // or live environment.
        Intent intent = new Intent(activity, UPPayPluginActivity.class);
        intent.putExtra("tn", tn);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }

    /** Nothing to install: the stand-in plugin is part of the app. */
    public static void installUPPayPlugin(Context context) {
    }
}
