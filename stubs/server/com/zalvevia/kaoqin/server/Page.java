package com.zalvevia.kaoqin.server;

/**
 * One HTML page a web screen of the app loads (GET; the request JSON, if any, in the query's
 * "params"): it reads the call and the Store and answers the page.
 */
public interface Page {
	String html(Call call) throws Exception;
}
