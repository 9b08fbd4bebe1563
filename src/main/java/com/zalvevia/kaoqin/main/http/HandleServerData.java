/*
 * Callback receiving a request's JSON, failure class name, success flag and request code.
 */
package com.zalvevia.kaoqin.main.http;

import org.json.JSONObject;

public interface HandleServerData {
	void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode);
}
