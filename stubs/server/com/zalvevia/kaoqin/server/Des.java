package com.zalvevia.kaoqin.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stands in for the backend's side of the app's transport encryption (the app's AppDesUtil):
 * DES/ECB/PKCS5Padding with the key "com.zalvevia.kaoqin", Base64 text, UTF-8.
 */
public class Des {
	public static final String KEY = "com.zalvevia.kaoqin";

	public static String encode(String text) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** The MIME decoder skips line breaks, which some Base64 encoders insert every 76 characters. */
	public static String decode(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return cipher;
	}
}
