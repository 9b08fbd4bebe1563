package com.zalvevia.kaoqin.server;

import org.json.JSONObject;

/**
 * Part of the backend replacement (stubs/server). One server path: it reads the call and the Store and answers the reply JSON (KaoqinServer
 * encrypts it into {"content": ...} unless the path is a plain one).
 */
public interface Endpoint {
	JSONObject answer(Call call) throws Exception;
}
