/*
 * encrypt and decrypt share keyOf, so a text decrypts only with the same key string it was
 * encrypted with. Both pass through Base64 without line breaks, so the result can be stored as a
 * plain string. getMD5 stands apart and uses no key.
 */
package com.welririx.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the stored password unreadable: AES with a key made from the user name. Also makes the
 * MD5 hashes that posts send.
 */
public class EncryptionUtil {

	public static String encrypt(String key, String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * Reverses encrypt for the same key; an empty text stays empty.
	 */
	public static String decrypt(String key, String cipherText) throws Exception {
		if (cipherText == null || cipherText.length() == 0) {
			return "";
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
		return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
	}

	/**
	 * The MD5 digest of the UTF-8 text as 32 lower-case hex digits.
	 */
	public static String getMD5(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// Masks to 0..255 so that negative bytes print as two digits; for example, -1
				// gives "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Java requires MD5 and UTF-8 on every platform, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	private static SecretKeySpec keyOf(String key) throws Exception {
		// The MD5 of any key gives 16 bytes, an AES-128 key, whatever the key's length.
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
	}
}
