/*
 * Holds one frame's data offset, display delay and link to the next frame, so frames form a singly
 * linked list.
 */
package com.norromex.libgif;

/**
 * Internal class used to keep track of GIF frames.
 */
public class GifFrame {
    public GifFrame(GifDecoder decoder, int offset, int delay)
    {
        nextFrame = null;
        this.decoder = decoder;
        this.offset = offset;
        this.delay = delay;
    }
    public int offset;
    /**
     * The render loop waits max(delay, 100) milliseconds before advancing, so a delay of 20 still
     * shows for 100.
     */
    public int delay;
    public GifFrame nextFrame;

    public int frameNo;

    GifDecoder decoder;

    int dispose;
    int lastDispose;
    int lastBgColor;
    boolean transparency;
    int transIndex;
    int lrx;
    int lry;
    int lrw;
    int lrh;
}
