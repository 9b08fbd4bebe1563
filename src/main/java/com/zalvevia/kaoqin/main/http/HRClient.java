/*
 * Provides one shared async HTTP client that sends fixed app and device headers, keeps cookies in
 * a persistent store and times out after 5000 ms. Double-checked locking on a volatile field makes
 * concurrent first calls create one instance.
 */
package com.zalvevia.kaoqin.main.http;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.zalvevia.kaoqin.common.utils.NetUtil;
import com.zalvevia.kaoqin.common.utils.PackageUtil;
import com.zalvevia.kaoqin.common.utils.Utils;

public class HRClient extends AsyncHttpClient {
	private static volatile HRClient instance = null;

	/**
	 * Header values are read once, so the network type reflects the moment the client was first
	 * built.
	 */
	private HRClient(Context context) {
		this.addHeader("appname", "sizhoukaoqin");
		this.addHeader("model", Build.MODEL);
		this.addHeader("sdkversion", String.valueOf(Build.VERSION.SDK_INT));
		this.addHeader("appversion", PackageUtil.getVersionName(context));
		this.addHeader("network", NetUtil.netType(context));
		this.addHeader("device_type","ANDROID");
		this.addHeader("device_id", Utils.getMacAddress(context));
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		this.setCookieStore(cookieStore);
		this.setTimeout(5000);
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static HRClient getClient(Context context) {
		if (instance == null){
            synchronized (HRClient.class) {
                if (instance == null) {
                    instance = new HRClient(context);
                }
            }
        }
		return instance;
	}
}
