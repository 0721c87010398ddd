package com.norratro.utils.service;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the data of the purchase screens' item images.
 */
public final class ImageDataLoader {
	private ImageDataLoader() {
	}

	public static boolean hasImage(String path) {
		return new File(path).isFile();
	}

	/**
	 * @return the file's bytes, or null when it can't be read
	 */
	public static byte[] load(String path) {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			return data;
		} catch (IOException e) {
			return null;
		}
	}
}
