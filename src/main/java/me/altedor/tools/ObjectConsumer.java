package me.altedor.tools;

/**
 * Single-method callback used by the async info helpers.
 */
public interface ObjectConsumer<T>{
void accept(T t);
}
