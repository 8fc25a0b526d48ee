package com.altedor.tools;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlHosts {
	/**
	 * An absolute URL with a scheme and a host, such as "https://example.com/a b" is not (the
	 * space), nor "/img/a.png".
	 */
	public static boolean isUrl(String text) {
		try {
			URI uri = new URI(text.trim());
			return uri.getScheme() != null && uri.getHost() != null;
		} catch (URISyntaxException e) {
			return false;
		}
	}
}
