/*
 * Downloads run as DownloadTask objects on one shared single-thread executor, so queued tasks run
 * one after another in submission order. Each task needs setParams and setListener before execute.
 * Its run opens the URL, streams the body into the file at path and reports each new percentage
 * through the listener. It calls callBack once the file has been written and closed.
 */
package com.pelmebex.util.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *      文件下载：在后台线程把 url 的内容写入文件，边下载边报告进度，完成后回调
 */
public class DownloadManager {

	private static DownloadManager instance;
	private final ExecutorService pool = Executors.newSingleThreadExecutor();

	/**
	 * Lazily creates the single instance under the class lock; the context argument is not used.
	 */
	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void execute(DownloadTask task) {
		pool.execute(task);
	}

	public interface DownloadListener {
		/**
		 * @param progress 写入本段数据之前已下载的百分比 (0-99)
		 */
		void setProgressBar(int progress);

		void callBack();
	}

	public static class DownloadTask implements Runnable {
		private String url;
		private String path;
		private DownloadListener listener;

		public void setParams(String url, String path) {
			this.url = url;
			this.path = path;
		}

		public void setListener(DownloadListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			File file = new File(path);
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				// A non-200 response returns before the output file is created and without calling
				// either listener method.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return;
				}
				// getContentLength gives -1 when the server sends no length, which keeps total at
				// or below zero.
				long total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long done = 0;
				int reported = -1;
				for (int n; (n = in.read(buffer)) != -1;) {
					// Progress is measured before the chunk is written, so it never reaches 100.
					// With total 50000 and full 8192-byte reads, the last report comes when done
					// is 49152, giving 98. Without a length, progress stays 0 and is reported
					// once.
					int progress = total > 0 ? (int) (done * 100 / total) : 0;
					// Progress never goes down, so reporting only changes means the listener sees
					// each percentage at most once.
					if (progress != reported) {
						reported = progress;
						listener.setProgressBar(progress);
					}
					out.write(buffer, 0, n);
					done += n;
				}
				out.close();
				in.close();
				conn.disconnect();
				listener.callBack();
			} catch (Exception e) {
				// A failure deletes the partial file and skips callBack, so the listener hears
				// nothing about it.
				file.delete();
			}
		}
	}
}
