/*
 * Drives a payment from order request to result: a payWith method picks a PayPlatformType and
 * calls pay, which stores the caller's Handler and runs reqOrderInfo off the calling thread.
 * reqOrderInfo posts a signed order request and hands the reply to that Handler as an OrderResult,
 * which callPayPlugin then parses to pay directly or launch a platform plugin. queryCurrOrderState
 * reuses the order id saved by callPayPlugin to ask the server for the order state. Every outcome
 * goes back as a Message on the stored Handler, so pay must run before any callback or query
 * method.
 */
package com.xxx.sdk.plugin.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.http.IHttpClientListener;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.plugin.constants.PayPlatformType;
import com.xxx.sdk.plugin.data.OrderQueryResult;
import com.xxx.sdk.plugin.data.OrderResult;
import com.xxx.sdk.plugin.data.PayOrder;
import com.xxx.sdk.plugin.data.SdkConfig;
import com.xxx.sdk.plugin.pay.IPayPlugin;
import com.xxx.sdk.plugin.pay.alipay.AliPayPugin;
import com.xxx.sdk.plugin.pay.upmp.UnionPayPlugin;
import com.xxx.sdk.plugin.pay.weixin.WXPayH5Plugin;
import com.xxx.sdk.plugin.pay.weixin.WXPayPlugin;
import com.xxx.sdk.plugin.widgets.SimpleProgressDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayManager {
    /**
     * Lazily created singleton; getInstance checks and sets it without locking.
     */
    private static PayManager instance = null;
    /**
     * Plugin cache filled on demand by getPayPlugin, one instance per platform type.
     */
    private Map<PayPlatformType, IPayPlugin> payPlugins = new HashMap<PayPlatformType, IPayPlugin>();
    /**
     * Set by parseExtraData or setSdkConfig; reqOrderInfo and queryCurrOrderState read the app ID,
     * app key and URLs from it, so it must be set before pay.
     */
    private SdkConfig config;

    /**
     * Order id from the last successful non-XCOIN order reply; queryCurrOrderState needs it.
     */
    private String currOrderID;

    /**
     * Taken from the latest pay call and used by all callbacks, so a later pay call redirects
     * results for any still-running request.
     */
    private Handler handler;

    private SimpleProgressDialog progressDialog;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void setSdkConfig(SdkConfig config) {
        this.config = config;
    }

    public SdkConfig getSdkConfig() {
        return config;
    }

    /**
     * Reads two JSON strings from the launching Intent: "sdkConfig" replaces the stored config,
     * and "payData" becomes the returned PayOrder.
     */
    public PayOrder parseExtraData(Activity context) {
        Intent intent = context.getIntent();
        String config = intent.getStringExtra("sdkConfig");
        SdkConfig sdkConfig = new SdkConfig();
        setSdkConfig(sdkConfig.fromJSON(config));

        String value = intent.getStringExtra("payData");
        PayOrder order = new PayOrder();
        return order.fromJSON(value);
    }

    /**
     * Parses the order reply: a missing "code" leaves -1 and so fails like any nonzero code, and
     * any JSON or plugin exception also reports failure code 1.
     */
    public void callPayPlugin(Activity context, OrderResult result) {
        try {
            IPayPlugin payPlugin = getPayPlugin(result.getType());

            String content = result.getResult();

            Log.d("XSDK", "get order returned:" + content);

            JSONObject json = new JSONObject(content);
            int code = -1;
            if (json.has("code")) {
                code = json.getInt("code");
            }
            if (code == 0) {
                // XCOIN needs no external payment step, so a successful order is reported as paid
                // at once; the plugin looked up above is not used on this path.
                if (result.getType() == PayPlatformType.XCOIN) {
                    paySucCallback("pay success");
                } else {
                    // Saved before launching the plugin so queryCurrOrderState can check this
                    // order afterwards.
                    currOrderID = json.getString("orderId");

                    payPlugin.pay(context, json.getString("orderInfo"), json.optString("orderExtra"));
                }
            } else {
                Log.e("XSDK", "pay failed.<<get order failed.code:" + code);
                payFailCallback(1);
                // code 2: the access token is no longer valid
                if (code == 2) {
                    ResourceUtils.showTip(context, "R.string.x_p_pay_token_invalid");
                }
            }
        } catch (Exception e) {
            Log.e("XSDK", e.getMessage());
            payFailCallback(1);
            e.printStackTrace();
        }
    }

    public void payWithAlipay(Context context, PayOrder params, int orderType, Handler handler) {
        pay(context, PayPlatformType.ALIPAY, orderType, params, handler);
    }

    public void payWithWeixin(Context context, PayOrder params, int orderType, Handler handler) {
        // The stored config decides between the H5 and the plain WeChat plugin; it must be
        // non-null here.
        if (getInstance().getSdkConfig().isWxH5()) {
            pay(context, PayPlatformType.WEIXIN_H5, orderType, params, handler);
        } else {
            pay(context, PayPlatformType.WEIXIN, orderType, params, handler);
        }
    }

    public void payWithUpmp(Context context, PayOrder params, int orderType, Handler handler) {
        pay(context, PayPlatformType.UNION, orderType, params, handler);
    }

    public void payWithCoin(Context context, PayOrder params, Handler handler) {
        // Coin payments always send orderType 1.
        pay(context, PayPlatformType.XCOIN, 1, params, handler);
    }

    private void pay(final Context context, final PayPlatformType type, final int orderType,
                     final PayOrder params, final Handler handler) {
        // Must be stored before the background task starts, because its failure path calls
        // payFailCallback, which sends through this field.
        this.handler = handler;
        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                try {
                    reqOrderInfo(type, orderType, params, handler);
                } catch (Exception e) {
                    payFailCallback(1);
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds the signed order request; an HTTP success becomes a what-110 message carrying an
     * OrderResult on the given handler, and an HTTP failure becomes payFailCallback(1).
     */
    private void reqOrderInfo(final PayPlatformType payType, final int orderType,
                              PayOrder params, final Handler handler) {
        String appID = config.getAppID();
        String appKey = config.getAppKey();

        // Maps the platform to the server's numeric payType, e.g. WEIXIN_H5 sends "6"; a type
        // without a case here sends "0".
        int type = 0;
        switch (payType) {
            case ALIPAY:
                type = 1;
                break;
            case UNION:
                type = 2;
                break;
            case WEIXIN:
                type = 3;
                break;
            case XCOIN:
                type = 4;
                break;
            case WEIXIN_H5:
                type = 6;
                break;
        }

        // LinkedHashMap keeps insertion order, so md5Sign sees the fields in the order they are
        // put below.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("uid", params.getUid());
        data.put("payType", "" + type);
        data.put("orderType", "" + orderType);
        data.put("price", "" + params.getPrice());
        data.put("gameAppId", appID);
        data.put("productID", params.getProductID());
        data.put("productName", params.getProductName());
        data.put("productDesc", params.getProductDesc());
        data.put("roleID", params.getRoleID());
        data.put("roleName", params.getRoleName());
        data.put("roleLevel", params.getRoleLevel());
        data.put("serverID", params.getServerID());
        data.put("serverName", params.getServerName());
        data.put("vip", params.getVip());
        data.put("extra", params.getExtra());
        data.put("accessToken", params.getToken());
        data.put("time", "" + System.currentTimeMillis());
        data.put("notifyUrl", params.getPayNotifyUrl());
        data.put("subChannelID", "" + params.getSubChannelID());

        // Signed after all other fields are in, so the sign covers them but not itself.
        data.put("sign", GUtils.md5Sign(data, appKey));

        String url = config.getOrderUrl();
        Log.d("XSDK", "order url:" + url);
        HttpClient.getInstance().post(url, data, new IHttpClientListener() {
            @Override
            public void onSuccess(String content) {
                Log.d("XSDK", "get order result:" + content);
                // Uses the handler passed in with this request, not the field, so the reply
                // reaches the handler of the pay call that made it.
                Message msg = handler.obtainMessage();
                OrderResult result = new OrderResult(content, payType);
                msg.what = 110;
                msg.obj = result;
                handler.sendMessage(msg);
            }

            @Override
            public void onFail() {
                Log.e("XSDK", "get order failed.");
                payFailCallback(1);
            }
        });
    }

    /**
     * An empty order id, an HTTP failure, a nonzero or missing code, or a malformed reply all end
     * in an empty what-115 message; only a parsed success sends what 114 with an OrderQueryResult.
     */
    public void queryCurrOrderState() {
        if (TextUtils.isEmpty(currOrderID)) {
            Log.d("XSDK", "queryCurrOrderState failed. currOrderID is null");
            handler.sendEmptyMessage(115);
        } else {
            String appKey = config.getAppKey();
            Map<String, String> data = new LinkedHashMap<>();
            data.put("orderID", currOrderID);
            data.put("time", "" + System.currentTimeMillis());
            data.put("sign", GUtils.md5Sign(data, appKey));

            String url = config.getQueryUrl();
            Log.d("XSDK", "order query url:" + url);
            HttpClient.getInstance().post(url, data, new IHttpClientListener() {
                @Override
                public void onSuccess(String content) {
                    Log.d("XSDK", "query order result:" + content);
                    try {
                        JSONObject json = new JSONObject(content);
                        int code = json.optInt("code", -1);
                        if (code == 0) {
                            JSONObject jsonData = json.getJSONObject("data");
                            OrderQueryResult result = new OrderQueryResult();
                            result.setOrderId(jsonData.getString("orderId"));
                            result.setTransid(jsonData.getString("transid"));
                            result.setState(jsonData.getInt("state"));
                            Message msg = handler.obtainMessage();
                            msg.what = 114;
                            msg.obj = result;
                            handler.sendMessage(msg);

                            // Returns so the shared what-115 failure message below is sent only
                            // when the success path did not finish.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(115);
                }

                @Override
                public void onFail() {
                    Log.e("XSDK", "query order state failed.");
                    handler.sendEmptyMessage(115);
                }
            });
        }
    }

    /**
     * Creates a plugin on first request and caches it; XCOIN has no case, so it is never cached
     * and null is returned for it.
     */
    public IPayPlugin getPayPlugin(PayPlatformType platformType) {
        if (payPlugins.get(platformType) == null) {
            switch (platformType) {
                case ALIPAY:
                    payPlugins.put(PayPlatformType.ALIPAY, new AliPayPugin());
                    break;
                case UNION:
                    payPlugins.put(PayPlatformType.UNION, new UnionPayPlugin());
                    break;
                case WEIXIN:
                    payPlugins.put(PayPlatformType.WEIXIN, new WXPayPlugin());
                    break;
                case WEIXIN_H5:
                    payPlugins.put(PayPlatformType.WEIXIN_H5, new WXPayH5Plugin());
            }
        }
        return payPlugins.get(platformType);
    }


    /**
     * Result messages share what 111 and differ by obj: the given code here, 0 for success, 3 for
     * unknown completion.
     */
    public void payFailCallback(int code) {
        Message msg = new Message();
        msg.what = 111;
        msg.obj = code;
        handler.sendMessage(msg);
    }

    public void paySucCallback(String sucMsg) {
        Message msg = new Message();
        msg.what = 111;
        msg.obj = 0;
        handler.sendMessage(msg);
    }

    public void payCompleteUnknown() {
        Message msg = new Message();
        msg.what = 111;
        msg.obj = 3;
        handler.sendMessage(msg);
    }

    public void checkPaying() {
        Message msg = new Message();
        msg.what = 113;
        handler.sendMessage(msg);
    }
}
