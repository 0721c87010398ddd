package com.norratro.utils;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtil {
	private FileUtil() {
	}

	/**
	 * Deletes a file, or a directory with all it holds.
	 * @return true when it is gone
	 */
	public static boolean deleteRecursive(final File file) {
		final File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		return file.delete() || !file.exists();
	}
}
