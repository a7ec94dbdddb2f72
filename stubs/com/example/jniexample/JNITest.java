// Stand-in for com.example.jniexample.JNITest, the app's native (JNI) bitmap blur, which cannot be
// had here: the same blur done in plain Java.
package com.example.jniexample;

import android.graphics.Bitmap;

/**
 * Reads the bitmap's pixels into an array and runs three horizontal-then-vertical box passes
 * through a scratch array, each pass with radius/3 (at least 1), then writes the pixels back. A
 * null or immutable bitmap, or a radius below 1, is left unchanged.
 */
public class JNITest {

    /**
     * Blurs the bitmap in place: three box-blur passes each way, close to a gaussian of the radius.
     */
    public void blurBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null || radius < 1 || !bitmap.isMutable()) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int boxRadius = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, boxRadius, true);
            boxBlur(temp, pixels, w, h, boxRadius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * One box pass along rows (horizontal) or columns, from src into dst, edges clamped.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int window = r * 2 + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = src[index(line, clamp(i, len), horizontal, w)];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[index(line, i, horizontal, w)] = (int) ((a / window) << 24 | (red / window) << 16
                        | (g / window) << 8 | (b / window));
                int out = src[index(line, clamp(i - r, len), horizontal, w)];
                int in = src[index(line, clamp(i + r + 1, len), horizontal, w)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static int index(int line, int i, boolean horizontal, int w) {
        return horizontal ? line * w + i : i * w + line;
    }
}
