/*
 * Pairs a TaskContext with one BackgroundTask and drives the task's hooks across threads. The
 * dialog, mainHandler and cancelled fields of the task are the state those threads share.
 */
package progress;

import app.storage.BackgroundTask;
import catalog.TaskContext;

/**
 * Runs a BackgroundTask: the before-hook at once (callers are on the UI thread), the work on a
 * new thread, then, on the UI thread, dismisses the LoadingDialog passed as params[0] and runs
 * the after-hook unless the task was cancelled.
 */
public final class TaskRunner {

    public final TaskContext context;
    public final BackgroundTask task;

    public TaskRunner(TaskContext context, BackgroundTask task) {
        this.context = context;
        this.task = task;
    }

    public void execute(Object... params) {
        // Any other first argument, or none, means no dialog, and task.dialog is then set to null.
        final LoadingDialog dialog = params.length > 0 && params[0] instanceof LoadingDialog ? (LoadingDialog) params[0] : null;
        task.dialog = dialog;
        task.onPreExecute();
        new Thread(() -> {
            task.doInBackground();
            // The final step is posted to task.mainHandler, so the dialog is touched and
            // onPostExecute runs on that handler's thread. cancelled is read there, after
            // doInBackground has returned.
            task.mainHandler.post(() -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!task.cancelled) {
                    task.onPostExecute();
                }
            });
        }).start();
    }
}
