package com.altedor.tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteFileTools {
	private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?");

	/**
	 * Asks the server: the name in its Content-Disposition, else the decoded last path segment of the
	 * URL it answered from; null when that is empty. Blocks, so call it off the main thread; a server
	 * that cannot be reached throws.
	 */
	public static String filenameOfUrl(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("HEAD");
			connection.getResponseCode();
			String disposition = connection.getHeaderField("Content-Disposition");
			if (disposition != null) {
				Matcher matcher = FILENAME.matcher(disposition);
				if (matcher.find()) return matcher.group(1).trim();
			}
			String path = connection.getURL().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			return name.isEmpty() ? null : URLDecoder.decode(name.replace("+", "%2B"), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
