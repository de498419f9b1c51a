/*
 * Null-tolerant readers for org.json objects. Each one returns a fixed fallback (the given
 * default, 0, null or false) instead of throwing when the object is null, the key is missing or
 * the value has the wrong type. Two further helpers build a JSON string from a Map and parse a
 * string into an object.
 */
package com.ralnevan.unity.core.util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralnevan.unity.core.common.Logger;

/**
 * JSONユーティリティ.
 *
 */
public abstract class JsonUtils {
    public static String optString(JSONObject jsonObject, String key,
            String defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }

        Object obj = jsonObject.opt(key);
        // JSON null counts as missing; other values go through toString, so 12 gives "12" and true
        // gives "true".
        if (obj == null || JSONObject.NULL.equals(obj)) {
            return defaultValue;
        } else {
            return obj.toString();
        }
    }

    public static int optInt(JSONObject jsonObject, String key) {
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                // getInt accepts numbers and numeric strings, so "42" gives 42; anything else is
                // logged and gives 0, which callers cannot tell apart from a stored 0.
                return jsonObject.getInt(key);
            } catch (JSONException ex) {
                // ignore
                Logger.logException(ex);
            }
            return 0;
        } else {
            return 0;
        }
    }

    public static JSONObject optJSONObject(JSONObject jsonObject, String key) {
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                return jsonObject.getJSONObject(key);
            } catch (JSONException ex) {
                // ignore
                Logger.logException(ex);
            }
            return null;
        } else {

            return null;

        }
    }

    /**
     * <code>jsonObject</code>から、指定された<code>key</code>のbooleanを返します. <br/>
     * <code>jsonObject</code>が<code>null</code>または、存在しない場合は<code>false</code>を返しま
     * す.
     *
     * @param jsonObject 対象のJSONObject
     * @param key キー
     * @return <code>true</code>または<code>false</code>
     */
    public static boolean optBoolean(JSONObject jsonObject, String key) {
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                // getString coerces non-string values, so JSON true and the number 1 both count as
                // true, while "yes" does not.
                String val = jsonObject.getString(key);
                return "true".equalsIgnoreCase(val) || "1"
                        .equals(val);
            } catch (JSONException e) {
                Logger.logException(e);
                return false;
            }
        } else {
            return false;
        }
    }

    public static String toJsonString(Map<?, ?> map) {
        if (map == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    /**
     * 引数で指定されたstringからJSONObjectを生成して返します.
     * @param json 文字列
     * @return JSONObject
     */
    public static JSONObject parseJsonObject(String json) {
        if(json == null){
            return null;
        }
        
        JSONObject jsonObj = null;
        try {
            // Unlike the readers above, a parse failure returns null without logging.
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
        return jsonObj;
    }
}
