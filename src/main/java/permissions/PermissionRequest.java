/*
 * Mutable record that PermissionRequester and ReceiverDispatcher share for one request. The
 * constructor fixes the inputs, and the requester fills in handler and receiver right after
 * building it.
 */
package permissions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Handler;

import com.mitarix.mp3tageditor.ToggleListener;

/**
 * One pending runtime-permission request, answered through ReceiverDispatcher.
 */
public final class PermissionRequest {
    public final Activity activity;
    public final String[] permissions;
    public final ToggleListener listener;
    public Handler handler;
    public BroadcastReceiver receiver;
    /**
     * Starts as false; no code in these files assigns it.
     */
    public boolean granted;

    public PermissionRequest(Activity activity, String[] permissions, ToggleListener listener) {
        this.activity = activity;
        this.permissions = permissions;
        this.listener = listener;
    }
}
