/*
 * Routes each click to updateCheckedRadio(4) on the stored SortingSheetDialogFragment, leaving the
 * fragment in charge of which radio shows as checked and what follows.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

class SortByYearRadioListener implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortByYearRadioListener(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 4; this and SortByYearLabelListener pick the same option.
        this.fragment.updateCheckedRadio(4);
    }
}
