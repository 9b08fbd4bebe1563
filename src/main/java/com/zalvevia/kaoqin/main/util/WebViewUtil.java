package com.zalvevia.kaoqin.main.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.cookie.Cookie;

public class WebViewUtil {

	/**
	 * JavaScript, DOM storage and geolocation on; pages are always fetched again, never cached.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void initWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
	}

	/**
	 * Hands the HTTP client's session cookies (HRClient keeps them in a PersistentCookieStore) to
	 * the WebView for url, so the pages load in the logged-in session.
	 */
	@SuppressWarnings("deprecation")
	public static void initCookie(Context context, String url) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		// Before API 21, CookieSyncManager must exist before the CookieManager is used.
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.createInstance(context);
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (Cookie cookie : cookieStore.getCookies()) {
			// Only the name, value and path are copied. With no domain or expiry, each cookie
			// becomes a session cookie for url's host.
			String value = cookie.getName() + "=" + cookie.getValue();
			if (cookie.getPath() != null) {
				value += "; path=" + cookie.getPath();
			}
			cookieManager.setCookie(url, value);
		}
		// Persists the cookies: a sync before API 21, flush from 21 on.
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.getInstance().sync();
		} else {
			cookieManager.flush();
		}
	}
}
