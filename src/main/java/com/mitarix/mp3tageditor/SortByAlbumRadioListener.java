/*
 * Passes a click on the sheet's album radio button to the fragment, which owns the checked radio.
 * The listener keeps nothing but that fragment.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

class SortByAlbumRadioListener implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortByAlbumRadioListener(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 3; this and SortByAlbumLabelListener pick the same option.
        this.fragment.updateCheckedRadio(3);
    }
}
