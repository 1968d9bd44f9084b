/*
 * Measures how many bytes a file or directory tree takes, and formats a byte count with binary
 * units.
 */
package com.qualaria.uban.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件（目录）大小
 */
public class GetFileSizeUtil {

	/**
	 * @return the size in bytes of a file, or of all files under a directory
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		// A directory's size is the recursive sum over its children; when listFiles returns null,
		// as for an unreadable directory, it counts as 0.
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * 如 0B、512B、1.5K、2.25M、1.02G
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.##");
		// Each step divides by 1024 and keeps up to two decimals: 1536 / 1024 = 1.5 gives 1.5K,
		// and 2359296 gives 2.25M.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024d) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "M";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "G";
	}
}
