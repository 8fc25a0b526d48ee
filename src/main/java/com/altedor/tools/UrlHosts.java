package com.altedor.tools;

import java.util.regex.Pattern;

public class UrlHosts {
	private static final Pattern URL = Pattern.compile("^[a-z][a-z0-9+.-]*://[^\\s/?#]+([/?#].*)?$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * A scheme and a host, then anything: "http://host/my file.pdf" is a URL, "a b" and
	 * "/img/a.png" are not.
	 */
	public static boolean isUrl(String text) {
		return URL.matcher(text.trim()).matches();
	}
}
