/*
 * Drives the GifView in the launched main activity and watches the bitmap it shows. The tests
 * cover stepping through frames and looping, still and undecodable images, pausing the view, and
 * pausing with the activity. Checks poll through waitFor because frames arrive through the main
 * looper, not at once.
 */
package com.norromex.libgif;

import static com.welbelix.touxiang.AppTest.*;
import static org.junit.Assert.*;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import com.welbelix.touxiang.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GifViewTest {

    private static void idleFor(long millis) throws InterruptedException {
        // Passes the time while still idling the main looper, so posted work keeps running.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void animatedGifStepsThroughItsFramesAndLoops() throws Exception {
        GifView view = view(launch());
        view.setGifImage(getClass().getResourceAsStream("/noise.gif"));
        waitFor(() -> shown(view) != null);
        assertEquals(Color.RED, shownPixel(view, 0, 63));
        waitFor(() -> shownPixel(view, 0, 63) == Color.GREEN);
        waitFor(() -> shownPixel(view, 0, 63) == Color.BLUE);
        // Red after blue shows the animation looped to its first frame.
        waitFor(() -> shownPixel(view, 0, 63) == Color.RED);
    }

    @Test
    public void stillImagesShowAndBadInputGivesBlankOrEmpty() throws Exception {
        // Refuse invalid data, as Android does
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        GifView view = view(launch());
        view.setGifImage(getClass().getResourceAsStream("/still.png"));
        waitFor(() -> shownPixel(view, 2, 1) == Color.GREEN);
        view.setGifData("no image".getBytes());
        // Undecodable bytes still give a shown bitmap 10 pixels wide, not a blank view.
        waitFor(() -> shown(view) != null && shown(view).getWidth() == 10);
        view.setGifImage(null);
        idleFor(300);
        // A null stream leaves the view blank.
        assertNull(shown(view));
    }

    @Test
    public void pausedViewKeepsItsFrame() throws Exception {
        GifView view = view(launch());
        view.setGifImage(getClass().getResourceAsStream("/noise.gif"));
        waitFor(() -> shownPixel(view, 0, 63) == Color.GREEN);
        view.pauseAnimation();
        // 700 ms exceeds the 500 ms the green frame lasts, so a running animation would have moved
        // on.
        idleFor(700);
        assertEquals(Color.GREEN, shownPixel(view, 0, 63));
        view.playAnimation();
        waitFor(() -> shownPixel(view, 0, 63) == Color.BLUE);
    }

    @Test
    public void renderingPausesWithTheScreen() throws Exception {
        ActivityController<MainActivity> controller = launch();
        GifView view = view(controller);
        // An image sent to the screen but not yet shown when it pauses shows when it resumes
        view.setGifImage(getClass().getResourceAsStream("/still.png"));
        // Waits up to 500 × 5 ms for _lastFrameTime to become nonzero before pausing.
        for (int i = 0; i < 500 && view._lastFrameTime == 0; i++) {
            Thread.sleep(5);
        }
        controller.pause().resume();
        waitFor(() -> shownPixel(view, 2, 1) == Color.GREEN);
        controller.pause();
        idleFor(100);
        view.setGifImage(getClass().getResourceAsStream("/still.png"));
        idleFor(300);
        // An image set while paused is expected to stay unshown until resume.
        assertNull(shown(view));
        controller.resume();
        waitFor(() -> shownPixel(view, 2, 1) == Color.GREEN);
    }
}
