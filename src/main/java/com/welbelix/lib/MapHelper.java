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
    public static <T> List<T> readList(Map<String, ?> map, String key)
    {
        Object value = map.get(key);
        return value instanceof List ? (List<T>) value : new ArrayList<T>();
    }
}
