package com.zalvevia.kaoqin.common.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding. The key is the first 8 bytes of the key string in UTF-8, the text is
 * UTF-8, and the cipher text is standard Base64 without line breaks.
 */
public class DesUtil {

	private static final String ALGORITHM = "DES";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	public static String encrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
		byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
		// NO_WRAP on both sides keeps the text on one line; the decoder must use the same flags.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static String decrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
		// A wrong key or damaged text usually fails the padding check, and that exception reaches
		// the caller.
		byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(bytes, "UTF-8");
	}

	private static SecretKey getKey(String key) throws Exception {
		// DESKeySpec takes the first 8 bytes; a key shorter than 8 bytes in UTF-8 throws
		// InvalidKeyException.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);
	}
}
