/*
 * sizeOf returns each bitmap's byte count, so maxBytes caps the total bytes held; a 100x100
 * ARGB_8888 thumbnail counts 40000.
 */
package app.library;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnails in memory, keyed by MediaStore _id, limited by their byte count.
 */
public final class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int maxBytes, int kind) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
