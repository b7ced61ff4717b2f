/*
 * Holds one category of themes and converts it between a map form and its fields. loadDic fills
 * the fields, but prefers a cached cate_<id>.json under the app path over the map it is given when
 * that file has both a name and a thumb. encodeAsDic writes the fields back under the same keys
 * and fills a missing thumb or description from the themes. updateCate downloads that cache file
 * again, then reloads from it on the main thread and posts NOTI_CATE_UPDATE.
 */
package com.welbelix.touxiang;

import android.os.AsyncTask;

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.MapHelper;
import com.welbelix.lib.NotificationCenter;
import com.welbelix.lib.RemoteManager;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryInfo
{
    public String strid;
    public String strName;
    public String strThumb;
    public String strDesc;
    public ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();

    public static final String NOTI_CATE_UPDATE = "NOTI_CATE_UPDATE";

    public void initWithDic(Map<String, ?> dic)
    {
        loadDic(dic);
    }
    /**
     * Without a cate_id the method does nothing, and every field, themes included, keeps its old
     * value.
     */
    public void loadDic(Map<String, ?> dic)
    {
        strid = MapHelper.readString(dic, "cate_id");
        if (strid != null) {
            themes.clear();

            //load cate json if exist
            String catePath = UIApplication.mAppPath + "cate_" + strid + ".json";
            Map<String, Object> cateDic = null;
            File catefile = new File(catePath);
            if (catefile.exists()) {
                try {
                    String strCate = FileHelper.readFileAsString(catePath);
                    if (strCate != null && strCate.length() > 0) {
                        cateDic = JsonHelper.toMap(strCate);
                    }
                } catch (Exception e) {}
            }
            // A readable cache file with both cate_name and cate_thumb replaces the passed map
            // entirely, themes included. An unreadable or incomplete file is ignored and the
            // passed map is used.
            if (cateDic != null && cateDic.containsKey("cate_name") && cateDic.containsKey("cate_thumb")) {
                dic = cateDic;
            }

            strName = MapHelper.readString(dic, "cate_name");
            strThumb = MapHelper.readString(dic, "cate_thumb");
            strDesc = MapHelper.readString(dic, "cate_desc");

            List<Object> themesArray = MapHelper.readList(dic, "themes");
            for (int i = 0; i < themesArray.size(); i++) {
                Map themeDic = (Map)themesArray.get(i);
                ThemeInfo themeInfo = new ThemeInfo();
                themeInfo.initWithDic(themeDic);
                // Themes lacking a thumb URL or a name are logged and dropped. Others are dropped
                // when their thumb URL starts with a fixed host prefix, or when the RemoteManager
                // flag is set and the name contains a fixed substring.
                if (themeInfo.thumbURL != null && themeInfo.name != null) {
                    if (!themeInfo.thumbURL.startsWith("http://tp.taou.com")
                            && (RemoteManager.sharedManager().inReview() == false || themeInfo.name.contains("香车") == false)) {
                        // Inserting at the front reverses the input order, so themes A, B, C are
                        // stored as C, B, A.
                        themes.add(0, themeInfo);
                    }
                } else {
                    Log.i("", "error!!!");
                }
            }
        }
    }

    public Map<String, Object> encodeAsDic()
    {
        HashMap<String, Object> dic = new HashMap<String, Object>();
        if (strid != null) {
            dic.put("cate_id", strid);
        }

        if (strName != null) {
            dic.put("cate_name", strName);
        }

        if (strThumb != null) {
            dic.put("cate_thumb", strThumb);
        } else if (themes.size() > 0){
            String theThumb = themes.get(0).thumbURL;
            if (theThumb != null) {
                dic.put("cate_thumb", theThumb);
            }

        }
        if (strDesc != null) {
            dic.put("cate_desc", strDesc);
        } else if (themes.size() >= 2){
            dic.put("cate_desc", themes.get(0).name + " | " + themes.get(1).name + " | 更多");
        }

        ArrayList<Map<String,Object>> arrThemes = new ArrayList<Map<String,Object>>();
        for (int i = 0; i < themes.size(); i++) {
            // Front insertion undoes the reversal done in loadDic, so C, B, A is written back as
            // A, B, C and a load-then-encode round trip keeps the file order.
            arrThemes.add(0, themes.get(i).encodeAsDic());
        }
        dic.put("themes", arrThemes);
        return dic;
    }

    public void updateCate()
    {
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    String catePath = UIApplication.mAppPath + "cate_" + strid + ".json";
                    String url = "http://cdn.example/touxiang/all/cate_" + strid + ".json";
                    // Runs off the main thread and overwrites the cache file that loadDic reads;
                    // any failure returns null.
                    FileHelper.download(url, catePath);
                    return FileHelper.readFileAsString(catePath);
                } catch (Exception e) {}
                return null;
            }

            @Override
            protected void onPostExecute(String strJSon) {
                // A null result means the download or read failed, so nothing is reloaded and no
                // notification is posted. loadDic also re-reads the file just written to disk.
                if (strJSon != null) {
                    Map<String, Object> dic = JsonHelper.toMap(strJSon);
                    loadDic(dic);
                    // notification
                    NotificationCenter.defaultCenter().postNotification(NOTI_CATE_UPDATE, null);
                }
            }
        }.execute();
    }
}
