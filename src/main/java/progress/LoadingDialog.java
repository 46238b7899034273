/*
 * ProgressDialog that sets its text from the public message field each time show() runs, so
 * callers must set message before showing it.
 */
package progress;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a BackgroundTask runs; message is shown when it opens.
 */
public final class LoadingDialog extends ProgressDialog {

    public String message;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        setMessage(message);
        super.show();
    }
}
