/*
 * Sends every click on its view to updateCheckedRadio(4) of the SortingSheetDialogFragment it was
 * built with; apart from that one fragment reference it keeps no state.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

class SortByYearLabelListener implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortByYearLabelListener(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 4; this and SortByYearRadioListener pick the same option.
        this.fragment.updateCheckedRadio(4);
    }
}
