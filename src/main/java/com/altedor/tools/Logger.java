package com.altedor.tools;

import com.altedor.totalizer.BuildConfig;

public class Logger {
	/**
	 * Logging is on in debug builds only.
	 */
	public static boolean isLoggingState() {
		return BuildConfig.DEBUG;
	}
}
