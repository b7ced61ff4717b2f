/*
 * Parses GIF bytes in setGifImage, which reads the screen size and the global colour table and
 * walks the blocks once. That walk builds a linked list of GifFrame records: each descriptor
 * offset, delay, disposal and transparency, plus the rectangle and disposal of the frame before
 * it. It then draws the first frame. next() moves along the list, wrapping to the first frame, and
 * draw() applies the previous frame's disposal to the shared _screen, then LZW-decodes the frame
 * and paints it on top, so frames must be drawn in order. _saved holds the screen for disposal 3.
 */
package com.norromex.libgif;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Decodes GIF data: finds its frames once, then draws one frame at a time, over what the
 * frames before it left, into a whole-screen ARGB image.
 */
public class GifDecoder {

    byte[] _data;
    int _width;
    int _height;
    /** Global colour table, 256 entries */
    int[] _gct;
    /** Current image, ARGB, 0 is transparent */
    int[] _screen;
    /** What lay under a frame with disposal 3 */
    int[] _saved;
    GifFrame _first;
    GifFrame _current;

    public static boolean isGifImage(byte[] data) {
        return data != null && data.length > 6 && new String(data, 0, 6).matches("GIF8[79]a");
    }

    public void setGifImage(byte[] data) {
        _data = data;
        // Width and height are little-endian at bytes 6 and 8. Byte 10 holds the global table flag
        // in bit 7 and size n in its low three bits, byte 11 the background index, and the table
        // starts at byte 13.
        _width = u16(6);
        _height = u16(8);
        int pos = 13;
        if ((data[10] & 0x80) != 0) {
            _gct = colors(pos, data[10]);
            // A table of 2^(n+1) RGB entries takes 3 * 2^(n+1) = 6 << n bytes, e.g. n = 7 gives
            // 768.
            pos += 6 << (data[10] & 7);
        }
        // Without a global table the clear colour for disposal 2 is 0, which is transparent.
        int bgColor = _gct == null ? 0 : _gct[data[11] & 0xff];
        _screen = new int[_width * _height];

        // Position of the graphic control extension that sets up the next image, -1 when none
        int gce = -1, count = 0;
        GifFrame last = null;
        while (pos < data.length) {
            int block = data[pos++] & 0xff;
            if (block == 0x21) {
                // Only the graphic control extension (label 0xf9) is remembered; every extension
                // is skipped by its sub-blocks.
                if ((data[pos] & 0xff) == 0xf9) {
                    gce = pos;
                }
                pos = skipBlocks(pos + 1);
            } else if (block == 0x2c) {
                // The delay at gce+3 is in hundredths of a second, so 20 becomes 200 ms; with no
                // control extension a frame gets 0 delay, no disposal and no transparency.
                GifFrame frame = new GifFrame(this, pos, gce < 0 ? 0 : u16(gce + 3) * 10);
                frame.frameNo = count++;
                if (gce >= 0) {
                    // The packed byte at gce+2 holds disposal in bits 2-4 and the transparency
                    // flag in bit 0; the transparent index is at gce+5.
                    frame.dispose = (data[gce + 2] >> 2) & 7;
                    frame.transparency = (data[gce + 2] & 1) != 0;
                    frame.transIndex = data[gce + 5] & 0xff;
                }
                if (last == null) {
                    _first = frame;
                } else {
                    last.nextFrame = frame;
                    // Each frame carries what draw needs to undo the frame before: its disposal,
                    // its rectangle read from its descriptor, and the clear colour, which is 0
                    // when that frame used transparency.
                    frame.lastDispose = last.dispose;
                    frame.lastBgColor = last.transparency ? 0 : bgColor;
                    frame.lrx = u16(last.offset);
                    frame.lry = u16(last.offset + 2);
                    frame.lrw = u16(last.offset + 4);
                    frame.lrh = u16(last.offset + 6);
                }
                last = frame;
                // The descriptor is x, y, width and height, two bytes each, then flags. A local
                // table follows when bit 7 is set, and the +1 skips the LZW minimum code size.
                int flags = data[pos + 8];
                pos += 9;
                if ((flags & 0x80) != 0) {
                    pos += 6 << (flags & 7);
                }
                pos = skipBlocks(pos + 1);
                // A control extension applies only to the next image.
                gce = -1;
            } else {
                // Trailer, or data that is no block
                break;
            }
        }
        _current = _first;
        if (_current != null) {
            // With no image block, _current stays null.
            draw(_current);
        }
    }

    public GifFrame getCurrentFrame() {
        return _current;
    }

    /** Steps to the next frame, after the last to the first, and draws it. */
    public void next() {
        // Wrapping to _first works because draw clears the whole screen for frame 0.
        _current = _current.nextFrame != null ? _current.nextFrame : _first;
        draw(_current);
    }

    public Bitmap getCurrentBitmap() {
        return Bitmap.createBitmap(_screen, _width, _height, Bitmap.Config.ARGB_8888);
    }

    private int u16(int pos) {
        return (_data[pos] & 0xff) | (_data[pos + 1] & 0xff) << 8;
    }

    /** The colour table at pos, of the size that flags give */
    private int[] colors(int pos, int flags) {
        int[] table = new int[256];
        // Entries past 2 << (flags & 7) stay 0, so such indices draw transparent.
        for (int i = 0; i < 2 << (flags & 7); i++, pos += 3) {
            table[i] = 0xff000000 | (_data[pos] & 0xff) << 16 | (_data[pos + 1] & 0xff) << 8 | (_data[pos + 2] & 0xff);
        }
        return table;
    }

    /** Position after the data sub-blocks that start at pos */
    private int skipBlocks(int pos) {
        // Each sub-block is a length byte and that many bytes; a zero length ends the run and the
        // result points just past it.
        while (pos < _data.length && _data[pos] != 0) {
            pos += (_data[pos] & 0xff) + 1;
        }
        return pos + 1;
    }

    private void draw(GifFrame frame) {
        // Dispose of what the frame before left
        if (frame.frameNo == 0) {
            // Frame 0, on load and on each loop back, starts from an empty transparent screen.
            Arrays.fill(_screen, 0);
        } else if (frame.lastDispose == 2) {
            for (int y = frame.lry; y < Math.min(frame.lry + frame.lrh, _height); y++) {
                Arrays.fill(_screen, y * _width + frame.lrx, y * _width + Math.min(frame.lrx + frame.lrw, _width), frame.lastBgColor);
            }
        } else if (frame.lastDispose == 3) {
            // Restores the screen the previous frame saved before it drew.
            System.arraycopy(_saved, 0, _screen, 0, _screen.length);
        }
        if (frame.dispose == 3) {
            _saved = _screen.clone();
        }

        int pos = frame.offset;
        int ix = u16(pos), iy = u16(pos + 2), iw = u16(pos + 4), ih = u16(pos + 6);
        int flags = _data[pos + 8];
        pos += 9;
        int[] table = _gct;
        if ((flags & 0x80) != 0) {
            table = colors(pos, flags);
            pos += 6 << (flags & 7);
        }
        // Indices come out in stored row order, iw * ih in all.
        byte[] pixels = decodeLzw(pos, iw * ih);

        // Interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2, every 2nd from 1
        int pass = 0, step = 8, row = 0;
        for (int i = 0; i < ih; i++) {
            int y = i;
            if ((flags & 0x40) != 0) {
                // Each new pass starts at row 8 >> pass with steps 8, 4, 2; e.g. ih = 10 maps
                // stored rows to 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
                while (row >= ih && pass < 3) {
                    pass++;
                    row = 8 >> pass;
                    step = pass == 1 ? 8 : row * 2;
                }
                y = row;
                row += step;
            }
            y += iy;
            for (int x = 0; x < iw && y < _height && ix + x < _width; x++) {
                int index = pixels[i * iw + x] & 0xff;
                // Skipped pixels leave what earlier frames drew.
                if (!frame.transparency || index != frame.transIndex) {
                    _screen[y * _width + ix + x] = table[index];
                }
            }
        }
    }

    /** LZW-decodes the image data at pos (code size, then sub-blocks) into count colour indices. */
    private byte[] decodeLzw(int pos, int count) {
        byte[] pixels = new byte[count];
        // With minimum size m, codes below 2^m are literals, 2^m clears, 2^m+1 ends, and new codes
        // start at 2^m+2, m+1 bits wide; m = 2 gives clear 4, end 5, first new code 6.
        int minSize = _data[pos++];
        int clear = 1 << minSize;
        int codeSize = minSize + 1, avail = clear + 2, old = -1, first = 0;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int bits = 0, datum = 0, left = 0, out = 0;
        while (out < count) {
            while (bits < codeSize) {
                if (left == 0) {
                    // Codes are packed low bit first across sub-blocks; running out of data ends
                    // decoding early, leaving the remaining indices 0.
                    left = pos < _data.length ? _data[pos++] & 0xff : 0;
                    if (left == 0) {
                        return pixels;
                    }
                }
                datum |= (_data[pos++] & 0xff) << bits;
                bits += 8;
                left--;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minSize + 1;
                avail = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) {
                break;
            }
            if (old == -1) {
                pixels[out++] = suffix[code];
                old = first = code;
                continue;
            }
            int in = code, top = 0;
            // A code not yet in the table is old's string plus its own first byte.
            if (code >= avail) {
                stack[top++] = (byte) first;
                code = old;
            }
            // Walking the prefix chain pushes the string reversed; first becomes its first byte.
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            if (avail < 4096) {
                prefix[avail] = (short) old;
                suffix[avail] = (byte) first;
                avail++;
                // Width grows when avail no longer fits, e.g. 8 with 3-bit codes moves to 4 bits,
                // up to 12.
                if (avail == 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            }
            old = in;
            // Popping restores order; output stops at count even mid-string.
            while (top > 0 && out < count) {
                pixels[out++] = stack[--top];
            }
        }
        return pixels;
    }
}
