package com.welbelix.lib;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonHelper
{
    /** JSON object text as a map, its objects as maps and its arrays as lists; null when it is no JSON object. */
    public static Map<String, Object> toMap(String json)
    {
        try {
            return (Map<String, Object>) toObject(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    private static Object toObject(Object json) throws JSONException
    {
        if (json instanceof JSONObject) {
            JSONObject obj = (JSONObject) json;
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toObject(obj.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toObject(array.get(i)));
            }
            return list;
        }
        return json;
    }

    /** The org.json value of a map or list: its toString() is the JSON text. */
    public static Object toJSON(Object object)
    {
        return JSONObject.wrap(object);
    }

    /** Self-check: a small map comes back from its JSON text as it was. */
    public static void test()
    {
        Map<String, Object> map = toMap("{\"test\": [\"ok\"]}");
        Log.i("JsonHelper", "test: " + map.equals(toMap(toJSON(map).toString())));
    }
}
