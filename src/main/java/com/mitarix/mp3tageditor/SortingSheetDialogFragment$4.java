package com.mitarix.mp3tageditor;

import android.view.View;

class SortingSheetDialogFragment$4 implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortingSheetDialogFragment$4(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 2; this and $5 pick the same option.
        this.fragment.updateCheckedRadio(2);
    }
}
