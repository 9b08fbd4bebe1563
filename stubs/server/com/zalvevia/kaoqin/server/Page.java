package com.zalvevia.kaoqin.server;

/**
 * Part of the backend replacement (stubs/server). One HTML page the app's web screens load (a GET): it reads the call, whose params are the
 * query's "params" value, and answers the page.
 */
public interface Page {
	String html(Call call) throws Exception;

	/** Text made safe to stand in a page. */
	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
