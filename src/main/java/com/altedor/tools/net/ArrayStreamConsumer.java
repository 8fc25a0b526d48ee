/*
 * Receives a whole fetched body; Http.getAsync calls it only after a successful, uninterrupted
 * fetch.
 */
package com.altedor.tools.net;

import java.io.ByteArrayOutputStream;

public interface ArrayStreamConsumer {
	void consume(ByteArrayOutputStream stream);
}
