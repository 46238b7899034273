/*
 * Polls the static finishAfterSave flag every 100 ms from a daemon thread, so it never keeps the
 * process alive by itself. Only the final finish() call crosses to the UI thread, through
 * runOnUiThread.
 */
package threads;

import com.mitarix.mp3tageditor.Mp3Activity;
import com.mitarix.mp3tageditor.UnsavedChangesListener;

/**
 * Started by the Save button of the unsaved-changes dialog when the write waits for the API 30
 * write request (55). Mode 2 waits until onActivityResult has written the tags
 * (Mp3Activity.finishAfterSave turns true), then ends the editor on its UI thread. It stops
 * waiting once the editor is closing anyway.
 */
public final class TaskThread extends Thread {
    public final UnsavedChangesListener listener;
    public final int mode;

    public TaskThread(UnsavedChangesListener listener, int mode) {
        this.listener = listener;
        this.mode = mode;
        // setDaemon has to be called before start(), so it is set here in the constructor.
        setDaemon(true);
    }

    @Override
    public void run() {
        final Mp3Activity activity = listener.activity;
        try {
            while (!Mp3Activity.finishAfterSave) {
                // Checked on every cycle, so the thread ends instead of polling forever when the
                // save never completes and the user leaves the editor.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait without finishing the activity.
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
