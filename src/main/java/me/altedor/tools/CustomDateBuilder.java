/*
 * Creates parsers that turn text in a fixed English-locale pattern into CustomDate values.
 * FORMAT_TYPE_A is the only accepted type; any other value throws IllegalArgumentException.
 */
package me.altedor.tools;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CustomDateBuilder {

	public static final int FORMAT_TYPE_A = 0;

	private SimpleDateFormat df;

	public static CustomDateBuilder newBuilder(int formatType) {
		switch (formatType) {
			case FORMAT_TYPE_A: return new CustomDateBuilder("EEE, d MMM yyyy HH:mm:ss Z");
			default: throw new IllegalArgumentException();
		}
	}

	private CustomDateBuilder(String sample) {
		this.df = new SimpleDateFormat(sample, Locale.ENGLISH);
	}

	public CustomDate newDate(String dateText) {
		try {
			// Any parse failure is rethrown as InvalidDateException.
			return new CustomDate(df.parse(dateText));
		}
		catch (Exception e) { throw new InvalidDateException(); }
	}
}
