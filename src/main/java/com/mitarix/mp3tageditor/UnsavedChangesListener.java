package com.mitarix.mp3tageditor;

import android.view.View;

import logging.Logger;
import threads.TaskThread;

public final class UnsavedChangesListener implements TwoButtonDialogListener {
    public final int mode;
    public final Mp3Activity activity;

    public UnsavedChangesListener(Mp3Activity mp3Activity, int mode) {
        this.mode = mode;
        this.activity = mp3Activity;
    }

    @Override
    public final void n() {
        // Mode 0 restarts this activity on the next track; any other mode just closes it.
        switch (this.mode) {
            case 0:
                Logger.log(Integer.valueOf(Mp3Activity.currentIndex), Integer.valueOf(this.activity.tracksToEdit.size()));
                Mp3Activity mp3Activity = this.activity;
                mp3Activity.finish();
                // Transitions of 0 suppress the animations, so the restart looks like an in-place
                // switch.
                mp3Activity.overridePendingTransition(0, 0);
                // The static index is bumped before startActivity so the new instance reads the
                // next track.
                Mp3Activity.currentIndex++;
                mp3Activity.startActivity(mp3Activity.getIntent());
                mp3Activity.overridePendingTransition(0, 0);
                return;
            default:
                this.activity.finish();
                return;
        }
    }

    @Override
    public final void o() {
        switch (this.mode) {
            case 0:
                Logger.log();
                View view = Mp3Activity.contentRootView;
                Mp3Activity.saveTags(this.activity, view, null);
                return;
            default:
                // The changed flag is cleared before saving, not after.
                Mp3Activity.tagsChanged = Boolean.FALSE;
                Logger.log();
                Mp3Activity mp3Activity = this.activity;
                Mp3Activity.saveTags(mp3Activity, Mp3Activity.contentRootView, null);
                if (!Mp3Activity.finishAfterSave) {
                    Logger.log();
                    new TaskThread(this, 2).start();
                    // Clears the current thread's interrupt status; the returned value is dropped.
                    Thread.interrupted();
                    return;
                }
                Logger.log();
                mp3Activity.finish();
                return;
        }
    }
}
