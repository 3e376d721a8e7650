/*
 * Copies resultStatus, result and memo from the map that PayTask.payV2 returns; a null map leaves
 * all three null. toString renders them as resultStatus={...};memo={...};result={...} for logging.
 */
package com.xxx.sdk.plugin.pay.alipay;

import java.util.Map;

/**
 * 支付宝PayTask.payV2的返回结果
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
            memo = rawResult.get("memo");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
