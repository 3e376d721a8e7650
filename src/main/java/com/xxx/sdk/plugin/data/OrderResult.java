/*
 * Pairs a server's order response text with the PayPlatformType it belongs to. Both values are
 * fixed at construction.
 */
package com.xxx.sdk.plugin.data;

import com.xxx.sdk.plugin.constants.PayPlatformType;

/**
 * 下单结果：服务器返回的内容和支付方式
 */
public class OrderResult {
    private String result;
    private PayPlatformType type;

    public OrderResult(String result, PayPlatformType type) {
        this.result = result;
        this.type = type;
    }

    public String getResult() {
        return result;
    }

    public PayPlatformType getType() {
        return type;
    }
}
