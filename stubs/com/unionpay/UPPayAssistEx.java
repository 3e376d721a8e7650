/*
 * Stand-in for the UnionPay payment library, which is not served here. startPay opens the UnionPay
 * app for a result with the tn and the mode ("00" production, "01" test); the app's answer comes back
 * to the activity's onActivityResult with the extra "pay_result" (success, fail or cancel). It pays
 * nothing by itself.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    public static final String ACTION_PAY = "com.unionpay.uppay.PAY";
    public static final int REQUEST_CODE = 10;

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(ACTION_PAY);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
