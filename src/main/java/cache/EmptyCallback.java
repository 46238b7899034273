/*
 * Implements both callback interfaces with no behaviour, so one instance fits wherever either type
 * is required; the constructor stores nothing.
 */
package cache;

import callbacks.MainListener;
import com.mitarix.mp3tageditor.TagUpdateCallback;

/**
 * The callback that the editor hands to its save path (Mp3Activity.saveTags), and the listener
 * that the main screen hands to its list adapter. Neither type asks for methods, so the kind given
 * is not used.
 */
public final class EmptyCallback implements TagUpdateCallback, MainListener {

    public EmptyCallback(int kind) {
    }
}
