/*
 * Shows a full-screen GifView with the most recent GIF, if there is one, and asks DataManager to
 * refresh the categories. GIF animation plays while the activity is resumed and pauses with it.
 */
package com.welbelix.touxiang;

import android.app.Activity;
import android.os.Bundle;

import com.norromex.libgif.GifView;
import com.norromex.libgif.GifViewManager;

import java.io.FileInputStream;

public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GifView gifView = new GifView(this);
        DataManager dataManager = DataManager.sharedManager();
        if (dataManager.recentGifs.size() > 0) {
            try {
                // Any failure opening or reading the file is ignored, so the activity still
                // starts.
                gifView.setGifImage(new FileInputStream(dataManager.recentGifs.get(0)));
            } catch (Exception e) {}
        }
        setContentView(gifView);
        dataManager.updateCates();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        GifViewManager.sharedManager(this).play();
    }

    @Override
    protected void onPause()
    {
        GifViewManager.sharedManager(this).pause();
        super.onPause();
    }
}
