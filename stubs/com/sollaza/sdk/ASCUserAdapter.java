/*
 * Stand-in for the SDK aggregator's user adapter base class, which the aggregator (a host program that
 * can't be had here) hands to each channel's plug-in. Only what XUser overrides.
 */
package com.sollaza.sdk;

public abstract class ASCUserAdapter {
    public abstract boolean isSupportMethod(String methodName);

    public abstract void login();

    public abstract void switchLogin();

    public abstract void exit();
}
