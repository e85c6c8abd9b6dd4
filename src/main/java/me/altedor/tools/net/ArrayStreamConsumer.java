/*
 * Receives a buffered body; Http may pass null or an empty stream.
 */
package me.altedor.tools.net;

import java.io.ByteArrayOutputStream;

public interface ArrayStreamConsumer { void consume(ByteArrayOutputStream x); }
