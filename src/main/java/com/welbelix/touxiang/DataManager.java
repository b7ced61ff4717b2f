/*
 * Loads and keeps the app-wide list of categories, their themes and the recent-GIF list, with a
 * single instance created through sharedManager. loadData reads root.json from the app path, or
 * the bundled cates.json when root.json is absent, and builds a CategoryInfo for each entry. It
 * writes each category back to cate_<id>.json and the whole set back to root.json. updateCates
 * downloads a new root.json and reruns loadData, and addRecent keeps recent.json in step with
 * recentGifs.
 */
package com.welbelix.touxiang;

import android.os.AsyncTask;
import android.util.Log;

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.MapHelper;
import com.welbelix.lib.NotificationCenter;
import com.welbelix.lib.RemoteManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataManager
{
    private static DataManager _instance = null;

    public ArrayList<CategoryInfo> allCategories = new ArrayList<CategoryInfo>();
    public ArrayList<ThemeInfo> allThemes = new ArrayList<ThemeInfo>();
    public ArrayList<String> recentGifs = new ArrayList<String>();

    public static final String NOTI_ROOT_CATE = "NOTI_ROOT_CATE";

    public String allPath()
    {
        return UIApplication.mAppPath + "root.json";
    }
    public String recentPath()
    {
        return UIApplication.mAppPath + "recent.json";
    }

    /**
     * Failures are only logged. An error after the lists are cleared leaves them holding whatever
     * was added so far.
     */
    public void loadData()
    {
        JsonHelper.test();
        try {
            String path = allPath();
            String strCate = FileHelper.getFromAssets("cates.json", UIApplication.getApp());
            // root.json, once written or downloaded, is the newest list
            if (FileHelper.fileExistAt(path)) {
                strCate = FileHelper.readFileAsString(path);
            }
            Map json = JsonHelper.toMap(strCate);
            allCategories.clear();
            allThemes.clear();
            ArrayList<Object> arrCates = new ArrayList<Object>();
            List<Object> cates = MapHelper.readList(json, "cates");
            for (int i = 0; i < cates.size(); i++) {
                Map cate = (Map)cates.get(i);
                CategoryInfo categoryInfo = new CategoryInfo();
                categoryInfo.initWithDic(cate);
                // Because the category is encoded after loading, the files written here carry the
                // filled-in thumb and description and list the themes in their original order.
                Map dic = categoryInfo.encodeAsDic();
                arrCates.add(dic);

                // cate_(id).json
                String catePath = UIApplication.mAppPath + "cate_" + categoryInfo.strid + ".json";
                // On later loads, initWithDic finds this file first, so the file rather than the
                // root entry supplies each category's content.
                FileHelper.writeFileAsString(catePath, JsonHelper.toJSON(dic).toString());

                // When the RemoteManager flag is set, categories whose name holds either of two
                // fixed substrings are left out of the lists. They were still written to disk
                // above and stay in root.json.
                if (RemoteManager.sharedManager().inReview() == true && (categoryInfo.strName.contains("动漫") || categoryInfo.strName.contains("热门"))) {

                } else {
                    allCategories.add(categoryInfo);
                    allThemes.addAll(categoryInfo.themes);
                }
            }
            Map<String,Object> root = new HashMap<String,Object>();
            root.put("cates", arrCates);
            // After the first successful run root.json exists, so the bundled asset is no longer
            // read.
            FileHelper.writeFileAsString(path, JsonHelper.toJSON(root).toString());

            String recentPath = recentPath();
            // A new list object is assigned here, so references taken to the old recentGifs do not
            // see later changes.
            recentGifs = new ArrayList<String>();
            if (FileHelper.fileExistAt(recentPath)) {
                String strrecent = FileHelper.readFileAsString(recentPath);
                Map<String,Object> dicrecent = JsonHelper.toMap(strrecent);
                List<String> list = MapHelper.readList(dicrecent, "gifs");
                recentGifs.addAll(list);
            }
        } catch (IOException e) {
            Log.i("error", e.toString());
        } catch (Exception e) {
            Log.i("error", e.toString());
        }
    }

    /**
     * The first call builds the instance and loads all data from disk on the calling thread.
     */
    public static DataManager sharedManager()
    {
        if (_instance == null) {
            _instance = new DataManager();
            _instance.loadData();
        }
        return _instance;
    }

    public void addRecent(String imagePath)
    {
        // Removing before inserting keeps each path once and moves a repeat to the front: [b, a]
        // plus a gives [a, b]. The list has no size limit.
        recentGifs.remove(imagePath);
        recentGifs.add(0, imagePath);

        Map<String,Object> dic = new HashMap<String,Object>();
        dic.put("gifs", recentGifs);

        try {
            // The whole list is rewritten each time. A failed write is ignored, and the in-memory
            // list stays changed.
            FileHelper.writeFileAsString(recentPath(), JsonHelper.toJSON(dic).toString());
        }
        catch (Exception e) {}
    }

    public void updateCates()
    {
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... objects) {
                try {
                    String rootPath = allPath();
                    String url = "http://cdn.example/touxiang/all/root.json";
                    // Downloads over the cached root.json off the main thread; a failure yields
                    // null.
                    FileHelper.download(url, rootPath);
                    return FileHelper.readFileAsString(rootPath);
                } catch (Exception e) {}
                return null;
            }

            @Override
            protected void onPostExecute(String strJSon) {
                if (strJSon != null) {
                    // The returned text only signals success. loadData re-reads root.json from
                    // disk on the main thread and rebuilds every list before NOTI_ROOT_CATE is
                    // posted.
                    loadData();
                    // notification
                    NotificationCenter.defaultCenter().postNotification(NOTI_ROOT_CATE, null);
                }
            }
        }.execute();
    }
}
