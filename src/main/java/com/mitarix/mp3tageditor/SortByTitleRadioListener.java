/*
 * Passes any click on its view to updateCheckedRadio(2) on the SortingSheetDialogFragment given at
 * construction, so the fragment alone decides what checking that option does.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

class SortByTitleRadioListener implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortByTitleRadioListener(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 2; this and SortByTitleLabelListener pick the same option.
        this.fragment.updateCheckedRadio(2);
    }
}
