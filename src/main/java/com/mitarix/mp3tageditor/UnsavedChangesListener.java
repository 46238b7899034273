/*
 * Handles the two choices of Mp3Activity's unsaved-changes dialog and works mostly through
 * Mp3Activity's static state: currentIndex, tagsChanged, finishAfterSave and contentRootView. The
 * second button discards the edits: in mode 0 it restarts the activity on the next entry of
 * tracksToEdit, in any other mode it closes the activity. The first button saves through
 * Mp3Activity.saveTags. In non-zero modes it then closes at once if finishAfterSave is already
 * true, or otherwise leaves the closing to a TaskThread.
 */
package com.mitarix.mp3tageditor;

import logging.Logger;
import threads.TaskThread;

public final class UnsavedChangesListener implements TwoButtonDialogListener {
    /**
     * Only the split between 0 and any other value is tested; every non-zero value takes the
     * default branches.
     */
    public final int mode;
    public final Mp3Activity activity;

    public UnsavedChangesListener(Mp3Activity mp3Activity, int mode) {
        this.mode = mode;
        this.activity = mp3Activity;
    }

    @Override
    public final void onSecondButtonClick() {
        // Mode 0 restarts this activity on the next track; any other mode just closes it.
        switch (this.mode) {
            case 0:
                Logger.log(Integer.valueOf(Mp3Activity.currentIndex), Integer.valueOf(this.activity.tracksToEdit.size()));
                this.activity.finish();
                // Transitions of 0 suppress the animations, so the restart looks like an in-place
                // switch.
                this.activity.overridePendingTransition(0, 0);
                // The static index is bumped before startActivity so the new instance reads the
                // next track.
                Mp3Activity.currentIndex++;
                // getIntent() is reused, so the new instance gets the same extras; the static
                // index is the only thing that differs between the two instances.
                this.activity.startActivity(this.activity.getIntent());
                this.activity.overridePendingTransition(0, 0);
                return;
            default:
                this.activity.finish();
                return;
        }
    }

    @Override
    public final void onFirstButtonClick() {
        switch (this.mode) {
            case 0:
                Logger.log();
                // Mode 0 only saves: it neither clears tagsChanged nor finishes the activity or
                // moves to the next track.
                Mp3Activity.saveTags(this.activity, Mp3Activity.contentRootView, null);
                return;
            default:
                // The changed flag is cleared before saving, not after.
                Mp3Activity.tagsChanged = Boolean.FALSE;
                Logger.log();
                Mp3Activity.saveTags(this.activity, Mp3Activity.contentRootView, null);
                if (!Mp3Activity.finishAfterSave) {
                    Logger.log();
                    // Mode 2 makes the thread poll finishAfterSave and finish this activity once
                    // it turns true.
                    new TaskThread(this, 2).start();
                    // Clears the current thread's interrupt status; the returned value is dropped.
                    Thread.interrupted();
                    return;
                }
                Logger.log();
                this.activity.finish();
                return;
        }
    }
}
