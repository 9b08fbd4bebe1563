package com.zalvevia.kaoqin.main.des;

import com.zalvevia.kaoqin.common.utils.DesUtil;
import com.zalvevia.kaoqin.main.Consts;

/**
 * Encryption of the request "params" field and of the reply "content" field: DesUtil with
 * Consts.KEY (DES/ECB/PKCS5Padding, UTF-8 text, Base64 without line breaks). The server uses the
 * same scheme.
 */
public class AppDesUtil {

	/**
	 * Encrypts with the same Consts.KEY the server decrypts with, so the key here and on the
	 * server must stay equal.
	 */
	public static String encode(String data) throws Exception {
		return DesUtil.encrypt(data, Consts.KEY);
	}

	public static String decode(String data) throws Exception {
		return DesUtil.decrypt(data, Consts.KEY);
	}
}
