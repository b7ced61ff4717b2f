/*
 * Shared helpers for the Robolectric tests, plus a start-up test. startCdn serves a local
 * directory over HTTP through the proxy settings. launch builds the main activity after starting
 * it, waitFor polls while running the main looper, and view, shown and shownPixel read what the
 * GifView displays.
 */
package com.welbelix.touxiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.norromex.libgif.GifView;
import com.sun.net.httpserver.SimpleFileServer;
import com.welbelix.lib.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static boolean cdnStarted = false;

    /** Serves stubs/cdn as the CDN, through the standard Java proxy settings. */
    public static void startCdn() {
        if (!cdnStarted) {
            // Port 0 takes any free loopback port; the server starts once per JVM and keeps
            // running for later tests.
            var server = SimpleFileServer.createFileServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0),
                    Path.of("stubs/cdn").toAbsolutePath(), SimpleFileServer.OutputLevel.NONE);
            server.start();
            // HTTP URLs opened through java.net then reach this server, whatever their host.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
            cdnStarted = true;
        }
    }

    /** Runs the main looper until done holds, 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s; idling the looper each round runs tasks posted back
        // from background work.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold.
        assertTrue(done.getAsBoolean());
    }

    public static ActivityController<MainActivity> launch() {
        startCdn();
        // setup runs create, start and resume, so onCreate has run.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static GifView view(ActivityController<MainActivity> controller) {
        // The GifView is what setContentView was given, so it is the content frame's first child.
        return (GifView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The bitmap the view shows, null while blank. */
    public static Bitmap shown(GifView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    public static int shownPixel(GifView view, int x, int y) {
        // A blank view reads as 0, so comparisons fail and waitFor keeps polling.
        return shown(view) == null ? 0 : shown(view).getPixel(x, y);
    }

    @Test
    public void startShowsRecentGifAndRefreshesCatalogue() throws Exception {
        assertSame(UIApplication.getApp(), RuntimeEnvironment.getApplication());
        assertTrue(UIApplication.mAppPath.endsWith("/"));
        String gif = UIApplication.mAppPath + "recent.gif";
        // Registered as the most recent GIF before launch, so onCreate shows it and its red first
        // frame appears.
        Files.copy(getClass().getResourceAsStream("/noise.gif"), Path.of(gif));
        DataManager.sharedManager().addRecent(gif);
        List<Object> posted = new ArrayList<Object>();
        NotificationCenter.defaultCenter().addObserver(DataManager.NOTI_ROOT_CATE, posted::add);

        GifView view = view(launch());
        // the CDN's root.json adds a third category
        waitFor(() -> shownPixel(view, 0, 63) == Color.RED && posted.size() == 1
                && DataManager.sharedManager().allCategories.size() == 3);
    }
}
