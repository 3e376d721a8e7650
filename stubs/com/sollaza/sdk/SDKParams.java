/*
 * Stand-in for the SDK aggregator's channel parameters: plain key/value pairs.
 */
package com.sollaza.sdk;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {
    private final Map<String, String> values = new HashMap<>();

    public SDKParams(Map<String, String> values) {
        this.values.putAll(values);
    }

    public String getString(String key) {
        return values.get(key);
    }
}
