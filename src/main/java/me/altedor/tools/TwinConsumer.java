/*
 * Callback accepting two values, of independent types, and returning nothing.
 */
package me.altedor.tools;

public interface TwinConsumer<T,K> { void accept(T t, K k); }
