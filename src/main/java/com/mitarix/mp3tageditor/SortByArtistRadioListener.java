/*
 * Passes any click on its view to updateCheckedRadio(1) on the SortingSheetDialogFragment given at
 * construction, so the fragment alone decides what checking that option does.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

class SortByArtistRadioListener implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortByArtistRadioListener(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 1; this and SortByArtistLabelListener pick the same option.
        this.fragment.updateCheckedRadio(1);
    }
}
