/*
 * Reads a whole input stream into a UTF-8 string in 1000-byte chunks. The shared StreamState is
 * checked between reads, so another thread can cancel the read. The shorter overloads pass a
 * fresh, uncanceled state, or open an Android raw resource by id.
 */
package me.altedor.kt.tools;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Streams {

	public static String textOf(InputStream is, StreamState state) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
				int bytesCount = 0;
				int bufferSize = 1000;
				while (!state.isCanceled) {
					byte[] buff = new byte[bufferSize];
					if (!state.isCanceled) {
						bytesCount = bis.read(buff, 0, buff.length);
					}
					if (bytesCount < 0 || state.isCanceled) {
						break;
					} else {
						bos.write(buff, 0, bytesCount);
					}
				}
				if (state.isCanceled) return null;
				byte[] file = bos.toByteArray();
				return new String(file, "UTF-8");
			}
			finally { bis.close(); }
		}
		catch (Exception e) {
			// A read or decoding failure gives null rather than an exception, unless the state was
			// canceled.
			return null;
		}
		finally {
			// a canceled read always ends with an exception instead of a result
			if (state.isCanceled) throw new RuntimeException();
		}
	}

	public static String textOf(InputStream is) {
		return textOf(is, new StreamState());
	}

	public static String textOfRaw(Context context, int stringId) {
		return textOf(context.getResources().openRawResource(stringId));
	}

}
