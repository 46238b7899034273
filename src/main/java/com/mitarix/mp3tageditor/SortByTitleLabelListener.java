/*
 * Forwards every click on its view to SortingSheetDialogFragment.updateCheckedRadio(2); the
 * fragment reference passed to the constructor is its only state.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

class SortByTitleLabelListener implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortByTitleLabelListener(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 2; this and SortByTitleRadioListener pick the same option.
        this.fragment.updateCheckedRadio(2);
    }
}
