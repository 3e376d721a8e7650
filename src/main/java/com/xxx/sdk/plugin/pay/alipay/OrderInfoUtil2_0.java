/*
 * Builds the parts of an Alipay app-pay order string. buildOrderParamMap assembles the request
 * parameters. buildOrderParam turns them into a sorted, URL-encoded query. getSign signs the same
 * parameters, sorted but not encoded, with an RSA private key and returns a "sign=..." pair. The
 * sign_type in the map and the rsa2 flag given to getSign have to agree for the signature to match
 * its declared type.
 */
package com.xxx.sdk.plugin.pay.alipay;

import android.util.Base64;

import com.xxx.sdk.core.utils.GUtils;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 支付宝订单串：参数、排序拼接和RSA/RSA2签名
 */
public class OrderInfoUtil2_0 {

    /**
     * 订单参数；aesKey不为空时biz_content以AES加密
     */
    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, String aesKey) throws Exception {
        // The business content is a fixed order for 0.01, and out_trade_no is the current time in
        // milliseconds.
        String bizContent = "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\"0.01\","
                + "\"subject\":\"1\",\"body\":\"pay\",\"out_trade_no\":\"" + System.currentTimeMillis() + "\"}";
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        params.put("method", "alipay.trade.app.pay");
        params.put("charset", "utf-8");
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // The timestamp uses the device clock and default time zone, in the form yyyy-MM-dd
        // HH:mm:ss.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        // With a non-empty Base64 aesKey, biz_content is replaced by the Base64 of its
        // AES/CBC/PKCS5 ciphertext and encrypt_type=AES is added. The signature therefore covers
        // the encrypted text.
        if (aesKey != null && aesKey.length() > 0) {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(aesKey, Base64.NO_WRAP), "AES"),
                    new IvParameterSpec(new byte[16]));
            bizContent = Base64.encodeToString(cipher.doFinal(bizContent.getBytes("UTF-8")), Base64.NO_WRAP);
            params.put("encrypt_type", "AES");
        }
        params.put("biz_content", bizContent);
        return params;
    }

    /**
     * 排序后的key=URL编码的value，以&拼接
     */
    public static String buildOrderParam(Map<String, String> map) throws Exception {
        // Only values are encoded and keys are left as they are, so a space becomes "+" and ":"
        // becomes "%3A" in the sorted result.
        Map<String, String> encoded = new HashMap<String, String>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            encoded.put(e.getKey(), URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return GUtils.generateUrlSortedParamString(encoded, "&", false);
    }

    /**
     * 对排序拼接的参数签名，返回"sign=URL编码的签名"
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) throws Exception {
        String content = GUtils.generateUrlSortedParamString(map, "&", false);
        // rsaKey is a Base64 PKCS#8 private key. RSA2 signs with SHA256withRSA and RSA with
        // SHA1withRSA. The Base64 signature is URL-encoded because it can contain "+", "/" and
        // "=".
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
        Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
        signature.initSign(key);
        signature.update(content.getBytes("UTF-8"));
        String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        return "sign=" + URLEncoder.encode(sign, "UTF-8");
    }
}
