/*
 * Reports whether the Alipay or WeChat app is installed by passing its package name to
 * ApkHelper.isApkInstalled.
 */
package com.xxx.sdk.plugin.utils;

import android.content.Context;

import com.xxx.sdk.core.utils.ApkHelper;

/**
 * 检查支付宝、微信是否安装
 */
public class ApkCheckUtils {
    public static boolean isAlipayInstalled(Context context) {
        return ApkHelper.isApkInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isWeixinInstalled(Context context) {
        return ApkHelper.isApkInstalled(context, "com.tencent.mm");
    }
}
