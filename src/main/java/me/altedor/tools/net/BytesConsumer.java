/*
 * Receives a raw response body as bytes; Http may pass null.
 */
package me.altedor.tools.net;

public interface BytesConsumer { void consume(byte[] y); }
