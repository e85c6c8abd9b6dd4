/*
 * Single-method callback that is handed one Response object to process.
 */
package me.altedor.tools.net;

public interface ResponseConsumer { void consume(Response r); }
