/*
 * Two string checks: exact membership in an array of strings, and an 11-digit mobile number
 * pattern.
 */
package com.zalvevia.kaoqin.main.util;

import java.util.regex.Pattern;

public class StringUtil {

	// 数组中是否含有该字符串
	public static boolean isHas(String[] arr, String s) {
		for (String str : arr) {
			// Compares with equals, so case matters, and stops at the first match.
			if (str.equals(s)) {
				return true;
			}
		}
		return false;
	}

	// 是否为手机号:1开头,第二位3-9,共11位数字
	public static boolean isMobileNO(String mobile) {
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}
}
