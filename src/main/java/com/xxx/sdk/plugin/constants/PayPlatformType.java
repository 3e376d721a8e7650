package com.xxx.sdk.plugin.constants;

/**
 * 支付方式
 *
 */
public enum PayPlatformType {
    // 支付宝
    ALIPAY,
    // 微信
    WEIXIN,
    // 微信H5
    WEIXIN_H5,
    // 银联支付
    UNION,
    // X币余额支付
    XCOIN
}
