/*
 * Loads GIF resources into GifDecoder and checks delays and pixels after each step, covering
 * interlacing, wrap-around, transparency and disposal.
 */
package com.norromex.libgif;

import static org.junit.Assert.*;

import android.graphics.Color;

import com.welbelix.lib.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

    private GifDecoder decode(String name) throws Exception {
        byte[] data = FileHelper.readBytes(getClass().getResourceAsStream(name));
        GifDecoder decoder = new GifDecoder();
        decoder.setGifImage(data);
        return decoder;
    }

    /** 64x64, interlaced: grey noise over a band of red, green, blue, shown 200, 500, 300 ms. */
    @Test
    public void interlacedNoiseFramesDecodeWithTheirDelays() throws Exception {
        GifDecoder decoder = decode("/noise.gif");
        // The fourth step is back on the first frame, so red and 200 ms repeat.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.RED};
        int[] delays = {200, 500, 300, 200};
        for (int i = 0; i < 4; i++) {
            assertEquals(delays[i], decoder.getCurrentFrame().delay);
            assertEquals(colors[i], decoder.getCurrentBitmap().getPixel(0, 63));
            assertEquals(colors[i], decoder.getCurrentBitmap().getPixel(63, 48));
            decoder.next();
        }
    }

    /** 20x20 blue, a 6x6 red at +4+4 with (0,0) transparent and disposal 2, a 4x4 green at +12+12. */
    @Test
    public void smallFramesDrawOverTheLastWithTransparencyAndDisposal() throws Exception {
        GifDecoder decoder = decode("/dispose.gif");
        decoder.next();
        // The second frame's (0,0) is transparent, so the blue below shows at its screen position
        // (4,4).
        assertEquals(Color.BLUE, decoder.getCurrentBitmap().getPixel(4, 4));
        assertEquals(Color.RED, decoder.getCurrentBitmap().getPixel(5, 5));
        decoder.next();
        // Disposal 2 clears the red frame's area to transparent rather than the background because
        // that frame used transparency; (0,0) lies outside that area and stays blue.
        assertEquals(Color.TRANSPARENT, decoder.getCurrentBitmap().getPixel(5, 5));
        assertEquals(Color.BLUE, decoder.getCurrentBitmap().getPixel(0, 0));
        assertEquals(Color.GREEN, decoder.getCurrentBitmap().getPixel(12, 12));
    }
}
