/*
 * A Runnable that writes one thumbnail JPEG. The path is fixed from the provider's files directory
 * and the id at construction. When the captured bitmap is null, run writes nothing and
 * saveBitmapIfNotNull returns false.
 */
package app.library;

import android.graphics.Bitmap;

import app.storage.StorageHelper;

import com.mitarix.mp3tageditor.model.MusicProvider;

/**
 * Saves the provider's current artwork as the thumbnail files/albumthumbs/<id>. The bitmap is
 * taken when the saver is built, since the scan moves currentBitmap on to the next track.
 */
public final class AlbumArtSaver implements Runnable {

    public final String path;
    public final Bitmap bitmap;

    public AlbumArtSaver(MusicProvider provider, int kind, String id) {
        this.path = provider.context.getFilesDir().getPath() + "/albumthumbs/" + id;
        this.bitmap = provider.currentBitmap;
    }

    @Override
    public void run() {
        StorageHelper.saveBitmapIfNotNull(path, bitmap);
    }
}
