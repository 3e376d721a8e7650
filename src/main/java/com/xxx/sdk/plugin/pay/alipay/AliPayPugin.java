/*
 * Starts an Alipay payment for an already prepared order string and reports the outcome to
 * PayManager. pay checks that the Alipay app is installed, failing with code 1 and a tip if not,
 * and switches the SDK to sandbox when the config asks for it. The blocking payV2 call runs on a
 * worker thread, and its result map is posted back through mHandler. There, status "9000" leads to
 * the success callback and anything else to failure code 1.
 */
package com.xxx.sdk.plugin.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.plugin.pay.IPayPlugin;
import com.xxx.sdk.plugin.service.PayManager;
import com.xxx.sdk.plugin.utils.ApkCheckUtils;

import java.util.Map;

/**
 * 阿里支付实现对接口IPayPlugin的实现
 */
public class AliPayPugin implements IPayPlugin {

    private static final int SDK_PAY_FLAG = 1;

    @Override
    public void pay(final Activity context, final String orderInfo, String orderExtra) {
        try {
            //判断是否安装了支付宝
            if (!ApkCheckUtils.isAlipayInstalled(context)) {
                Log.e("XSDK", "alipay not installed.");
                ResourceUtils.showTip(context, "R.string.x_p_pay_alipay_not_installed");
                PayManager.getInstance().payFailCallback(1);
            } else {
                if (PayManager.getInstance().getSdkConfig().isAliSandbox()) {
                    Log.d("XSDK", "alipay now in sandbox mode.");
                    // The environment is set globally and this class never switches it back, so
                    // sandbox stays in effect for later payments.
                    EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                }

                Log.d("XSDK", "alipay orderInfo:" + orderInfo);

                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(context);
                        // payV2 blocks until the user leaves the Alipay flow, which is why it runs
                        // off the main thread; true asks the SDK to show its loading indicator.
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Log.d("XSDK", "alipay result:" + result.toString());

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                // 必须异步调用
                GUtils.runInThread(payRunnable);
            }
        } catch (Exception e) {
            // Only exceptions thrown on the calling thread reach this block, such as from the
            // install check or the config lookup.
            PayManager.getInstance().payFailCallback(1);
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * plugin, so that thread needs a Looper and handleMessage runs on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PayManager.getInstance().paySucCallback("alipay success");
                    } else {
                        // Every status other than "9000" becomes the same failure code 1.
                        PayManager.getInstance().payFailCallback(1);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Builds a locally signed order string, made of the encoded parameters, then "&", then the
     * signature, after first forcing the sandbox environment.
     */
    private String generateOrderInfo() throws Exception {
        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        String appID = "YOUR_ALIPAY_APP_ID";
        String privateKey = "YOUR_ALIPAY_RSA_PRIVATE_KEY";
        String aesKey = "YOUR_ALIPAY_AES_KEY";
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(appID, true, aesKey);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
        Log.d("XSDK", "ali order Param:" + orderParam);

        String sign = OrderInfoUtil2_0.getSign(params, privateKey, true);
        return orderParam + "&" + sign;
    }
}
