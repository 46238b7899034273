/*
 * Links a dialog's cancel event, such as a back press, to cancel() on the BackgroundTask it holds.
 */
package progress;

import android.content.DialogInterface;

import app.storage.BackgroundTask;

/**
 * Cancelling the progress dialog cancels its task.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {

    public final BackgroundTask task;

    public CancelListener(BackgroundTask task, int kind) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel();
    }
}
