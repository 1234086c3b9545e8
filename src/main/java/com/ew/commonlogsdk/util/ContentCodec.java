/*
 * Converts a record's content map to a JSONObject and back. fromJson fills a LinkedHashMap in the
 * order the JSONObject's keys iterate. Both directions fall back to an empty result instead of
 * failing.
 */
package com.ew.commonlogsdk.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 记录内容与 JSON 的互相转换（数据库中以 JSON 文本保存）。
 */
public class ContentCodec {

    private static final String TAG = Logger.makeTag("Codec");

    /**
     * Null content gives an empty object.
     */
    public static JSONObject toJson(Map<String, Object> content) {
        if (content == null) {
            return new JSONObject();
        }
        return new JSONObject(content);
    }

    /**
     * Empty or unreadable text gives an empty map.
     */
    public static Map<String, Object> fromJson(String json) {
        // Created first, so every way out of the method returns a non-null map.
        Map<String, Object> content = new LinkedHashMap<>();
        if (TextUtils.isEmpty(json)) {
            return content;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values stay org.json types, so nested objects remain JSONObject or JSONArray,
                // and a JSON null arrives as JSONObject.NULL rather than Java null.
                content.put(key, object.get(key));
            }
        } catch (JSONException e) {
            Logger.w(TAG, "fromJson: " + e);
        }
        return content;
    }
}
