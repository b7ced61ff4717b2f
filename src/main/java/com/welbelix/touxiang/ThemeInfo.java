/*
 * Holds a theme's name and thumbnail URL, read from and written to a map under the same two keys,
 * so encodeAsDic round-trips initWithDic; absent keys give null.
 */
package com.welbelix.touxiang;

import com.welbelix.lib.MapHelper;

import java.util.HashMap;
import java.util.Map;

public class ThemeInfo
{
    public String name;
    public String thumbURL;

    public void initWithDic(Map<String, ?> dic)
    {
        name = MapHelper.readString(dic, "theme_name");
        thumbURL = MapHelper.readString(dic, "theme_thumb");
    }

    public Map<String, Object> encodeAsDic()
    {
        HashMap<String, Object> dic = new HashMap<String, Object>();
        dic.put("theme_name", name);
        dic.put("theme_thumb", thumbURL);
        return dic;
    }
}
