package org.cocos2dx.javascript.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class JsonUtil {
    /**
     * The top-level keys of a JSON object, with JSON null as null. Text that is not a JSON object
     * gives null.
     */
    public static HashMap<String, Object> parseJSONString(String json) {
        try {
            JSONObject object = new JSONObject(json);
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                map.put(key, value == JSONObject.NULL ? null : value);
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
