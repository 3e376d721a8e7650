/*
 * Sends every WebView download URL to an ACTION_VIEW intent so that another app handles it. User
 * agent, disposition, MIME type and length are ignored, and startActivity throws when no app can
 * open the URL.
 */
package com.xxx.sdk.core.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页中的下载交给系统打开
 */
public class SimpleWVDownloadListener implements DownloadListener {

	private final Activity activity;

	public SimpleWVDownloadListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
