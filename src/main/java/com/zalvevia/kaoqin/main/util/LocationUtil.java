package com.zalvevia.kaoqin.main.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class LocationUtil {

	/**
	 * Whether "allow mock locations" is switched on in the developer options.
	 */
	public static boolean isMockSettingsON(Context context) {
		String value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
		// A missing or empty setting counts as off. Any value other than "0" counts as on.
		return !TextUtils.isEmpty(value) && !value.equals("0");
	}
}
