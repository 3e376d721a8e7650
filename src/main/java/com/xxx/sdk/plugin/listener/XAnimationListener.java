/*
 * Logs the start and end of the pay view's transition animation through the SDK Log, so nothing
 * appears unless Log.init has run. Repeats are ignored.
 */
package com.xxx.sdk.plugin.listener;

import android.view.animation.Animation;

import com.xxx.sdk.core.log.Log;

/**
 * 支付界面切换动画的监听
 */
public class XAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
        Log.d("XSDK", "pay view animation start");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Log.d("XSDK", "pay view animation end");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
