/*
 * Runs HTTP GET and form POST requests on a cached thread pool and reports each outcome to an
 * IHttpClientListener on the worker thread. post encodes the map into a form body, and get passes
 * a null body. Both go through request, which creates or recreates the executor, counts the
 * request as waiting and queues send. send returns the body text only for status 200, and any
 * exception or other status becomes onFail. After destroy shuts the pool down, the next request
 * starts a new one.
 */
package com.xxx.sdk.core.http;

import com.xxx.sdk.core.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步HTTP请求，结果在工作线程回调：HTTP 200为onSuccess，其它为onFail
 */
public class HttpClient {

	private static HttpClient instance;

	private ExecutorService executor;

	/**
	 * Counts requests that are queued or running and whose listener has not yet returned;
	 * isWaiting is true while it is above zero.
	 */
	private final AtomicInteger waiting = new AtomicInteger();

	public static synchronized HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public synchronized void init() {
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newCachedThreadPool();
		}
	}

	public synchronized void destroy() {
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}

	public boolean isWaiting() {
		return waiting.get() > 0;
	}

	/**
	 * Keys and values are each URL-encoded as UTF-8 and joined in the map's iteration order, so
	 * {a=1, b=x y} gives "a=1&b=x+y". An encoding failure calls onFail on the caller's thread and
	 * sends nothing.
	 */
	public void post(String url, Map<String, String> params, IHttpClientListener listener) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			Log.e("XSDK", "post params:", e);
			listener.onFail();
			return;
		}
		request(url, body.toString(), listener);
	}

	public void get(String url, IHttpClientListener listener) {
		request(url, null, listener);
	}

	private synchronized void request(final String url, final String body, final IHttpClientListener listener) {
		init();
		waiting.incrementAndGet();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String content = null;
				try {
					content = send(url, body);
				} catch (Exception e) {
					Log.e("XSDK", "http request failed:" + url, e);
				}
				try {
					if (content == null) {
						listener.onFail();
					} else {
						listener.onSuccess(content);
					}
				} finally {
					// The decrement is in finally so that a listener which throws still leaves the
					// count correct.
					waiting.decrementAndGet();
				}
			}
		});
	}

	private String send(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w("XSDK", "http status " + conn.getResponseCode() + ":" + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
