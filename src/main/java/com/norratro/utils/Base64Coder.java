package com.norratro.utils;

import android.util.Base64;

/**
 * Base64 text to bytes and back.
 */
public class Base64Coder {
	public byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
