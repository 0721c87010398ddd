/*
 * Encrypts or decrypts a whole byte array in one doFinal call with a new Cipher each time; the key
 * also serves as the IV, so it must be 16 bytes.
 */
package com.norratro.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with one 16 byte value as both key and IV.
 */
public final class CryptoUtil {
	private CryptoUtil() {
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] run(int mode, byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// A wrong key or damaged input makes doFinal throw, passed to the caller.
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		return cipher.doFinal(data);
	}
}
