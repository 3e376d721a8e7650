/*
 * Single-method contract each payment channel implements to start a payment.
 */
package com.xxx.sdk.plugin.pay;

import android.app.Activity;

/**
 * 支付插件接口，由子类实现具体业务
 */
public interface IPayPlugin {
    void pay(Activity activity, String orderInfo, String orderExtra);
}
