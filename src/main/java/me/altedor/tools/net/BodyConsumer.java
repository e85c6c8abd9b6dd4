/*
 * Receives a response body as text; Http may pass null.
 */
package me.altedor.tools.net;

public interface BodyConsumer { void consume(String z); }
