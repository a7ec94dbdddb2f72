/*
 * Reuses bitmaps by exact size: get removes and returns a pooled bitmap with matching width and
 * height or creates a new ARGB_8888 one, and put returns a bitmap for later use. Every method is
 * synchronized on the pool, so callers on different threads share one consistent list.
 */
package com.baidu.newbridge;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 模糊图的复用池：按宽高取出空闲的bitmap，没有合适的就新建。后台线程与主线程都会使用
 */
public class BitmapPool {

    /**
     * At most four idle bitmaps are held; a fifth put drops the oldest one from the list.
     */
    private static final int MAX_SIZE = 4;

    private final List<Bitmap> pool = new ArrayList<>();

    /**
     * @return 指定宽高的bitmap，宽高不合法时返回null
     */
    public synchronized Bitmap get(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        for (int i = 0; i < pool.size(); i++) {
            Bitmap bitmap = pool.get(i);
            if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                pool.remove(i);
                return bitmap;
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 放回池中等待复用，池满时丢弃最早放入的
     */
    public synchronized void put(Bitmap bitmap) {
        // A bitmap already in the pool is not added twice, so two later gets cannot hand the same
        // bitmap to two users.
        if (bitmap == null || bitmap.isRecycled() || pool.contains(bitmap)) {
            return;
        }
        if (pool.size() >= MAX_SIZE) {
            // The dropped bitmap is only taken off the list, not recycled.
            pool.remove(0);
        }
        pool.add(bitmap);
    }

    public synchronized void clear() {
        pool.clear();
    }
}
