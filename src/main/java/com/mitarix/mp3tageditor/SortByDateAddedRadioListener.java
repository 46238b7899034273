/*
 * Routes each click to updateCheckedRadio(5) on the stored SortingSheetDialogFragment, leaving the
 * fragment in charge of which radio shows as checked and what follows.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

class SortByDateAddedRadioListener implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortByDateAddedRadioListener(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 5; this and SortByDateAddedLabelListener pick the same option.
        this.fragment.updateCheckedRadio(5);
    }
}
