/*
 * Returns the UTF-8 charset that StandardCharsets provides, for any caller needing one.
 */
package com.altedor.tools;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class UTF8Decoder {
	public static Charset charset() {
		return StandardCharsets.UTF_8;
	}
}
