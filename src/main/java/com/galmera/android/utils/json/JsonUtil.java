package com.galmera.android.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtil {

    /**
     * Flattens the top-level members of a JSON object into Strings: numbers become their decimal
     * text, nested objects and arrays their JSON text, JSON null becomes null. Returns null when
     * the text is not a JSON object.
     */
    public static Map<String, String> bindDataToModel(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = obj.get(key);
                map.put(key, value == JSONObject.NULL ? null : value.toString());
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The top-level value of key as text; "" when it is absent or the text is not a JSON object.
     */
    public static String getValue(String json, String key) {
        try {
            return new JSONObject(json).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }
}
