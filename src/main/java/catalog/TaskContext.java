/*
 * Wraps one Android Context in a final field; the int argument is accepted and dropped.
 */
package catalog;

import android.content.Context;

/**
 * Holds the context that TaskRunner and its progress dialog work in.
 */
public final class TaskContext {

    public final Context context;

    public TaskContext(Context context, int kind) {
        this.context = context;
    }
}
