/*
 * A base class whose hooks are all empty, so subclasses override only the ones they need. It adds
 * cancellation and progress messages that work across the worker and UI threads.
 */
package app.storage;

import android.os.Handler;
import android.os.Looper;

import progress.LoadingDialog;

/**
 * Work run by TaskRunner: onPreExecute on the UI thread, doInBackground on a worker thread,
 * then onPostExecute on the UI thread unless the task was cancelled.
 */
public abstract class BackgroundTask {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because cancel may write it on one thread while the worker side reads it on
     * another.
     */
    public volatile boolean cancelled;
    public LoadingDialog dialog;

    public BackgroundTask(int kind) {
    }

    public void onPreExecute() {
    }

    public void doInBackground() {
    }

    public void onPostExecute() {
    }

    public void onCancelled() {
    }

    /**
     * Cancels the task: onCancelled runs now, and onPostExecute is skipped when the work ends.
     */
    public final void cancel() {
        // The flag is set before onCancelled runs, so it is already visible to any code the hook
        // triggers.
        cancelled = true;
        onCancelled();
    }

    /**
     * Formats the text with the arguments and shows it as the message of the task's progress
     * dialog, on the UI thread. Does nothing when the task has no dialog.
     */
    public final void showProgress(String format, Object... args) {
        // The dialog is read once, so the posted update targets the same dialog even if the field
        // changes. The message field is set at once on the calling thread, and the view only on
        // the UI thread.
        final LoadingDialog target = dialog;
        if (target == null) {
            return;
        }
        final String text = String.format(format, args);
        target.message = text;
        mainHandler.post(() -> target.setMessage(text));
    }
}
