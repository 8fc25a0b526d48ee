package com.altedor.tools;

public class Strings {
	/**
	 * "a/b/report.final.pdf?x=1" gives "pdf"; a last segment without a dot gives "".
	 */
	public static String pickExtensionOfUri(String uri) {
		String segment = uri.replaceAll("[?#].*$", "");
		segment = segment.substring(segment.lastIndexOf('/') + 1);
		int dot = segment.lastIndexOf('.');
		return dot < 0 ? "" : segment.substring(dot + 1);
	}
}
