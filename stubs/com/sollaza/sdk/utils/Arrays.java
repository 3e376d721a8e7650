/*
 * Stand-in for the SDK aggregator's array helper that XUser calls.
 */
package com.sollaza.sdk.utils;

public class Arrays {
    public static boolean contain(String[] values, String value) {
        for (String v : values) {
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
