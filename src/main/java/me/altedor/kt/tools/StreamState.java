/*
 * Mutable cancel flag that another thread can set to stop a running Streams.textOf read.
 */
package me.altedor.kt.tools;

public class StreamState {

	public boolean isCanceled = false;

	public StreamState() {}

	public StreamState(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

}
