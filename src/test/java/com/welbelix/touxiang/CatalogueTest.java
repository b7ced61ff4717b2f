/*
 * Checks the catalogue the shared DataManager loads. It covers themes and categories, the files
 * written, cached category files overriding given data, review-mode filtering, reloading a
 * category from the CDN, and the recent-GIF list. Each load() call reloads the same shared
 * manager.
 */
package com.welbelix.touxiang;

import static org.junit.Assert.*;

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.NotificationCenter;
import com.welbelix.lib.RemoteManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    static List<String> names(List<ThemeInfo> themes) {
        List<String> names = new ArrayList<String>();
        for (ThemeInfo theme : themes) {
            names.add(theme.name);
        }
        return names;
    }

    static DataManager load() {
        DataManager manager = DataManager.sharedManager();
        manager.loadData();
        return manager;
    }

    static CategoryInfo category(String json) {
        CategoryInfo cate = new CategoryInfo();
        // org.json also reads the unquoted keys and single-quoted strings used below.
        cate.initWithDic(JsonHelper.toMap(json));
        return cate;
    }

    @Test
    public void loadFillsCatalogueAndWritesFiles() throws Exception {
        DataManager manager = load();
        assertEquals(Arrays.asList("萌宠", "明星", "香车", "山水"), names(manager.allThemes));
        // The all file is read back as JSON and must hold two entries under cates.
        assertEquals(2, new JSONObject(FileHelper.readFileAsString(manager.allPath())).getJSONArray("cates").length());
        // cate_1 has no thumb nor description: encoding makes them from its themes
        Map<String, Object> cate = JsonHelper.toMap(FileHelper.readFileAsString(UIApplication.mAppPath + "cate_1.json"));
        // The thumb is expected to be the first theme's, and the description joins theme names
        // with " | " before a fixed last item.
        assertEquals("http://cdn.example/t/pet.gif", cate.get("cate_thumb"));
        assertEquals("萌宠 | 明星 | 更多", cate.get("cate_desc"));
    }

    @Test
    public void cachedCategoryWinsAndBadThemesAreDropped() throws Exception {
        FileHelper.writeFileAsString(UIApplication.mAppPath + "cate_9.json", "{cate_id: 9, cate_name: '缓存', cate_thumb: 't', themes: ["
                + "{theme_name: '好', theme_thumb: 'a'}, {theme_thumb: 'b'}, {theme_name: '旧', theme_thumb: 'http://tp.taou.com/c'}]}");
        CategoryInfo cached = category("{cate_id: 9, cate_name: '给定'}");
        // The cached file's name wins over the one given, and only its first theme is expected to
        // remain.
        assertEquals("缓存", cached.strName);
        assertEquals(Arrays.asList("好"), names(cached.themes));
        FileHelper.writeFileAsString(UIApplication.mAppPath + "cate_8.json", "{cate_id: 8, cate_name: '无图'}");
        // A cached file without a thumb is expected not to override the given name.
        assertEquals("给定", category("{cate_id: 8, cate_name: '给定'}").strName);
    }

    @Test
    public void reviewModeHidesCategoriesAndThemes() {
        // The flag lives on a shared singleton, so finally resets it for later tests.
        RemoteManager.sharedManager().mInReview = true;
        try {
            assertEquals(Arrays.asList("山水"), names(load().allThemes));
            assertEquals(1, load().allCategories.size());
        } finally {
            RemoteManager.sharedManager().mInReview = false;
        }
    }

    @Test
    public void updateCateReloadsFromCdnAndFailureChangesNothing() throws Exception {
        AppTest.startCdn();
        List<CategoryInfo> cates = load().allCategories;
        List<Object> posted = new ArrayList<Object>();
        NotificationCenter.defaultCenter().addObserver(CategoryInfo.NOTI_CATE_UPDATE, posted::add);
        // cate_1.json is not on the CDN; the tasks run in turn, so that one is over when cate_2's post comes
        cates.get(0).updateCate();
        cates.get(1).updateCate();
        AppTest.waitFor(() -> posted.size() > 0);
        // Only cate_2's reload posts; cate_1 keeps its two themes, and cate_2 is expected to hold
        // the themes the CDN serves.
        assertEquals(1, posted.size());
        assertEquals(Arrays.asList("萌宠", "明星"), names(cates.get(0).themes));
        assertEquals(Arrays.asList("山水", "雪山"), names(cates.get(1).themes));
    }

    @Test
    public void recentGifsMoveToFrontAndLoadAgain() {
        load().addRecent("a.gif");
        load().addRecent("b.gif");
        load().addRecent("a.gif");
        // Re-adding a.gif moves it to the front without a duplicate, and each reload reads the
        // same list.
        assertEquals(Arrays.asList("a.gif", "b.gif"), load().recentGifs);
    }
}
