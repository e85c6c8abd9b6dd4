/*
 * Formats a byte count as a short readable size, stepping by 1024.
 */
package me.altedor.tools;

public final class BytesTools {

	public static String format(long bytesCount) {
		// Below 1024 bytes the value is still shown in KB with two decimals: 512 gives 0.50 KB,
		// while 1536 gives 1.5 KB.
		return (bytesCount < 1024) ? String.format("%.2f", 1. * bytesCount / 1024.) + " KB" :
			   (bytesCount < 1024 * 1024) ? String.format("%.1f", 1. * bytesCount / (1024.)) + " KB" :
			   (bytesCount < 1024 * 1024 * 1024) ? String.format("%.1f", 1. * bytesCount / (1024. * 1024.)) + " MB" :
			   (bytesCount < (long) 1024 * 1024 * 1024 * 1024) ? String.format("%.1f", 1. * bytesCount / (1024. * 1024. * 1024.)) + " GB" :
					   String.format("%.1f", 1. * bytesCount / (1024. * 1024. * 1024. * 1024.)) + " TB";
	}
}
