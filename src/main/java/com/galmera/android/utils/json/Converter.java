package com.galmera.android.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Copies between objects and maps or JSON by reflection over the declared instance fields.
 */
public class Converter {

    public static void objectToMap(Object pojo, Map<String, Object> out) {
        for (Field field : pojo.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            try {
                out.put(field.getName(), field.get(pojo));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets each String or int field of target from the JSON member of the same name. Text that is
     * not a JSON object (e.g. "" after a failed decryption) leaves target unchanged.
     */
    public static void jsonToObject(String json, Object target) {
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        for (Field field : target.getClass().getDeclaredFields()) {
            String name = field.getName();
            if (Modifier.isStatic(field.getModifiers()) || !obj.has(name) || obj.isNull(name)) {
                continue;
            }
            field.setAccessible(true);
            try {
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(target, obj.optString(name));
                } else if (type == int.class) {
                    field.set(target, obj.optInt(name));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
