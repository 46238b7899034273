/*
 * Handles the two buttons of a delete-confirmation dialog for three modes: 0 for the main screen,
 * 1 for a selection in the main list, and any other value for the track list screen. The first
 * button cancels and the second confirms.
 */
package com.mitarix.mp3tageditor;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class DeleteDialogCallback implements TwoButtonDialogListener {

    public final int mode;
    public final BaseActivity activity;

    public DeleteDialogCallback(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    private void reset() {
    }

    @Override
    public final void onFirstButtonClick() {
        // Mode 0 clears the main selection and restarts the main screen; the other modes log a
        // cancel event and clear their selection.
        switch (mode) {
            case 0: {
                ((MainActivity) activity).restartMainScreen();
                break;
            }
            // Mode 1 hides the main bottom sheet and clears the shared song-list selection.
            case 1: {
                MainActivity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                BaseActivity.logEvent("MA_Delete_Canceled");
                BaseActivity.songListAdapter.clearSelection();
                break;
            }
            // Any mode other than 0 or 1 lands here, so activity must be a ListTrackActivity.
            default: {
                ListTrackActivity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                BaseActivity.logEvent("LA_Delete_Canceled");
                ((ListTrackActivity) activity).trackAdapter.clearSelection();
                break;
            }
        }
    }

    @Override
    public final void onSecondButtonClick() {
        switch (mode) {
            // Mode 0 has no confirm action.
            case 0: {
                break;
            }
            case 1: {
                // The cast requires a MainActivity in mode 1.
                MainActivity main = (MainActivity) activity;
                // The static flags make delete the only active mode, with auto-tag and lyrics
                // search off, before deletion starts.
                MainActivity.isDeleteMode = true;
                MainActivity.isAutoTag = false;
                MainActivity.isLyricsSearch = false;
                BaseActivity.logEvent("MA_Delete");
                MainActivity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                BaseActivity.logEvent("MA_Delete_OK");
                // Deletion starts only after the sheet is hidden and both events are logged.
                MainActivity.deleteSelectedTracks(main, 0);
                break;
            }
            default: {
                ListTrackActivity list = (ListTrackActivity) activity;
                // Same flag setup as mode 1, applied to the list screen's static flags.
                ListTrackActivity.deleteMode = true;
                ListTrackActivity.autoTagEnabled = false;
                ListTrackActivity.lyricsMode = false;
                BaseActivity.logEvent("LA_Delete");
                ListTrackActivity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                BaseActivity.logEvent("LA_Delete_OK");
                ListTrackActivity.checkSelectionAndTag(list);
                break;
            }
        }
    }
}
