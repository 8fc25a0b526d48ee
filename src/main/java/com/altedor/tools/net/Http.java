package com.altedor.tools.net;

import android.util.Log;

import com.altedor.tools.Async;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {
	private static final String TAG = "Http";

	/**
	 * Reads the whole body of a GET; a status of 400 or more throws.
	 */
	private static ByteArrayOutputStream get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) >= 0; ) body.write(buffer, 0, n);
			}
			return body;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Not started: start() fetches url and hands the body to consumer, unless cancelled first. A
	 * failed fetch calls nothing.
	 */
	public static Async getAsync(final String url, final ArrayStreamConsumer consumer) {
		return new Async(new Runnable() {
			@Override
			public void run() {
				try {
					ByteArrayOutputStream body = get(url);
					if (!Thread.currentThread().isInterrupted()) consumer.consume(body);
				} catch (IOException e) {
					Log.w(TAG, "GET " + url + " failed", e);
				}
			}
		});
	}
}
