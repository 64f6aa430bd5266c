/*
 * Turns a byte count into a short size string using 1024-based units.
 */
package com.ralvanix.search.util;

public class FileUtil {
	/**
	 * 功能：转换字节数为具体存储空间大小字符串，可用于文件大小转换
	 * @param size 字节数
	 * @return 字符串
	 */
	public static String convertFileSize(long size) {
		long kb = 1024;
		long mb = (kb * 1024);
		long gb = (mb * 1024);
		String fileSize = "";
		// Units are tested from the largest down. 1536 gives 1.5 KB, and 150 × 1024 × 1024 gives
		// 150 MB because values over 100 drop the decimal. GB always keeps one decimal, and
		// anything under 1024, including negatives, prints as bytes.
		if (gb <= size) {
			float f = (float) size / gb;
			String format = "%.1f";
			fileSize = String.format(format + " GB", f);
		} else if (mb <= size) {
			float f = (float) size / mb;
			String format = f > 100 ? "%.0f" : "%.1f";
			fileSize = String.format(format + " MB", f);
		} else if (kb <= size) {
			float f = (float) size / kb;
			String format = f > 100 ? "%.0f" : "%.1f";
			fileSize = String.format(format + " KB", f);
		} else {
			fileSize = String.format("%d B", size);
		}
		return fileSize;
	}
}
