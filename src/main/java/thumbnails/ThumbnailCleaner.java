/*
 * When run, empties the bitmap cache of the shared MusicProvider instance; the constructor keeps
 * nothing from its argument.
 */
package thumbnails;

import com.mitarix.mp3tageditor.model.MusicProvider;

/**
 * Runs after the albumthumbs files are deleted: drops the thumbnails kept in memory too.
 */
public final class ThumbnailCleaner implements Runnable {

    public ThumbnailCleaner(int kind) {
    }

    @Override
    public void run() {
        MusicProvider provider = MusicProvider.instance;
        // With no provider instance there is no cache to evict.
        if (provider != null) {
            provider.bitmapCache.evictAll();
        }
    }
}
