/*
 * Fetches the clipboard service from the given context at construction; the static field stays
 * null until a helper is first built.
 */
package app.storage;

import android.content.ClipboardManager;
import android.content.Context;

/**
 * Looks up the system clipboard. The constructor keeps it in the static field that the callers
 * read right after it.
 */
public final class ClipboardHelper {

    public static ClipboardManager clipboard;

    public ClipboardHelper(Context context) {
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
