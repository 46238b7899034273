/*
 * A mutable holder with public fields and no logic; callers fill and read it directly.
 */
package app.library;

import android.net.Uri;

/**
 * One pending write on API 30+: the media uri, the index of its edited tags in the pending list,
 * and whether writing to the uri is granted.
 */
public final class QueueItem {
    public Uri uri;
    public int index;
    public boolean hasWriteAccess;
}
