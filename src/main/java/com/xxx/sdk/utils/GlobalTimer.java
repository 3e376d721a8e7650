/*
 * Singleton wrapper over one daemon Timer. destroy cancels the timer and clears the instance, so
 * the next getInstance builds a new timer.
 */
package com.xxx.sdk.utils;

import java.util.Timer;

/**
 * SDK共用的定时器
 */
public class GlobalTimer {

	private static GlobalTimer instance;

	private final Timer timer = new Timer("XSDK-timer", true);

	public static GlobalTimer getInstance() {
		if (instance == null) {
			instance = new GlobalTimer();
		}
		return instance;
	}

	public void destroy() {
		timer.cancel();
		instance = null;
	}
}
