/*
 * Handles the batch button of the editor. It sets the static batchMode flag and refreshes the
 * changed-tags check, then either asks through a two-button dialog or goes straight to the
 * listener's discard action.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

/**
 * The batch FAB: moves to the next track of MP3LIST, asking first to save or discard changes.
 */
public final class BatchFabListener implements View.OnClickListener {
    public final Mp3Activity activity;

    public BatchFabListener(Mp3Activity mp3Activity) {
        this.activity = mp3Activity;
    }

    @Override
    public void onClick(View view) {
        Mp3Activity.batchMode = true;
        Mp3Activity.compareEditedTags(0);
        UnsavedChangesListener next = new UnsavedChangesListener(this.activity, 0);
        if (Mp3Activity.tagsChanged) {
            CustomDialogTwoButtons.showDialog(this.activity, this.activity.getString(R.string.unsaved_changes_message), this.activity.getString(R.string.unsaved_changes_title), "Save", "Discard", next);
        } else {
            // With nothing changed, the Discard path runs without a dialog.
            next.onSecondButtonClick();
        }
    }
}
