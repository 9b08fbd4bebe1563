package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Umeng push SDK's UMessage: a push message as Umeng sends it, for example
 * {"msg_id": "...", "display_type": "notification", "body": {"title": "...", "text": "...",
 * "custom": "QingJiaShenPi", ...}}. A field missing from "body" reads as "".
 */
public class UMessage {

    public String title;
    public String text;
    public String custom;

    /**
     * @throws JSONException when the message has no "body" object
     */
    public UMessage(JSONObject json) throws JSONException {
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title");
        text = body.optString("text");
        custom = body.optString("custom");
    }
}
