/*
 * Requests are Runnables run one at a time on a single shared background thread, so a request
 * queued after others finishes after them. Each one POSTs a form body holding the URL-encoded
 * appkey and params. On HTTP 200 it reads the whole response as UTF-8. It then hands success and
 * result to the listener on that same background thread.
 */
package com.pelmebex.util.io;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *      网络请求：在后台线程向服务器提交 appkey 和参数，结果交给 onFetch
 */
public class RequestManager {

	private static final RequestManager instance = new RequestManager();
	private final ExecutorService pool = Executors.newSingleThreadExecutor();

	public static RequestManager getInstance() {
		return instance;
	}

	public void execute(Request request) {
		pool.execute(request);
	}

	public interface OnFetchListener {
		void onFetch(boolean success, String result);
	}

	public static class Request implements Runnable {
		private String url;
		private String appkey;
		private String params;
		private OnFetchListener callback;

		/**
		 * The context is accepted but not stored.
		 */
		public void setParams(Context context, String url, String appkey, String params) {
			this.url = url;
			this.appkey = appkey;
			this.params = params;
		}

		public void setListener(OnFetchListener callback) {
			this.callback = callback;
		}

		@Override
		public void run() {
			boolean success = false;
			String result = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// URLEncoder.encode throws on a null appkey or params, which lands in the catch
				// and is reported as a failure.
				String body = "appkey=" + URLEncoder.encode(appkey, "UTF-8")
						+ "&params=" + URLEncoder.encode(params, "UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
				// Any status other than 200 counts as failure and leaves result null, even when
				// the server sent a body.
				success = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
				if (success) {
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						bytes.write(buffer, 0, n);
					}
					in.close();
					result = bytes.toString("UTF-8");
				}
				conn.disconnect();
			} catch (Exception e) {
				// result stays null unless the body had already been read, so listeners should
				// test success first. The callback still runs once for the request.
				success = false;
			}
			// Without a listener the request is still sent, and its result is dropped.
			if (callback != null) {
				callback.onFetch(success, result);
			}
		}
	}
}
