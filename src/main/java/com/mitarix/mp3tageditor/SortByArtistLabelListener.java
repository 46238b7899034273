/*
 * Forwards every click on its view to SortingSheetDialogFragment.updateCheckedRadio(1); the
 * listener holds only the fragment reference handed to its constructor and keeps no state.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

class SortByArtistLabelListener implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortByArtistLabelListener(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 1; this and SortByArtistRadioListener pick the same option.
        this.fragment.updateCheckedRadio(1);
    }
}
