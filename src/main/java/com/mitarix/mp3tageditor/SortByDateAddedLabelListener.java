/*
 * Sends every click on its view to updateCheckedRadio(5) of the SortingSheetDialogFragment it was
 * built with; apart from that one fragment reference it keeps no state.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

class SortByDateAddedLabelListener implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortByDateAddedLabelListener(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 5; this and SortByDateAddedRadioListener pick the same option.
        this.fragment.updateCheckedRadio(5);
    }
}
