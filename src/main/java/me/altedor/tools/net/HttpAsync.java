/*
 * Single-method interface for an operation that can be canceled.
 */
package me.altedor.tools.net;

public interface HttpAsync { void cancel(); }
