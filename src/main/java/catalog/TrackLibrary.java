package catalog;

import android.content.Context;

/**
 * Holds the context that LibraryLoadTask and its progress dialog work in.
 */
public final class TrackLibrary {

    public final Context context;

    public TrackLibrary(Context context, int kind) {
        this.context = context;
    }
}
