/*
 * Entry point for permission checks with two paths. The fast path answers at once when every
 * permission is already held. The slow path ties a PermissionRequest to a broadcast receiver,
 * built as ReceiverDispatcher kind 7, and starts PermissionActivity. On that path the receiver is
 * the only route by which the listener hears back.
 */
package permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.player.ui.ReceiverDispatcher;

import com.mitarix.mp3tageditor.PermissionActivity;
import com.mitarix.mp3tageditor.ToggleListener;

/**
 * Asks for runtime permissions through PermissionActivity and reports the outcome to a
 * ToggleListener.
 */
public final class PermissionRequester {

    /**
     * Must equal the action of PermissionActivity's result broadcast, or the receiver never fires
     * and the listener is never called.
     */
    public static final String ACTION_RESULT = "com.sampleco.android.PERMISSION_RESULT";

    private PermissionRequester() {
    }

    /**
     * Calls back at once with true when every permission is already granted. Otherwise registers
     * a receiver for PermissionActivity's result broadcast, starts PermissionActivity, and calls
     * back with the result on the UI thread.
     */
    public static void request(Activity activity, String[] permissions, ToggleListener listener) {
        boolean granted = true;
        for (String permission : permissions) {
            // &= keeps the flag false once any permission is missing, and an empty array leaves it
            // true, which takes the fast path.
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onToggled(true);
            return;
        }
        PermissionRequest request = new PermissionRequest(activity, permissions, listener);
        // The handler is bound to the main looper, which lets the result reach the listener on the
        // UI thread.
        request.handler = new Handler(Looper.getMainLooper());
        request.receiver = new ReceiverDispatcher(request, 7);
        // The receiver is registered before PermissionActivity starts, so a result sent back
        // quickly can't arrive before anything is listening.
        activity.registerReceiver(request.receiver, new IntentFilter(ACTION_RESULT));
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra("PERMISSIONS", permissions);
        activity.startActivity(intent);
    }
}
