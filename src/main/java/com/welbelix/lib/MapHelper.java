package com.welbelix.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapHelper
{
    /** The value under key as a string, null when absent. */
    public static String readString(Map<String, ?> map, String key)
    {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    /** The list under key, empty when absent. */
    public static List<String> readList(Map<String, ?> map, String key)
    {
        Object value = map.get(key);
        return value instanceof List ? (List<String>) value : new ArrayList<String>();
    }

    public static List<Object> readList2(Map<String, ?> map, String key)
    {
        Object value = map.get(key);
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }
}
