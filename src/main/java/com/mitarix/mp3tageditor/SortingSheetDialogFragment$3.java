package com.mitarix.mp3tageditor;

import android.view.View;

class SortingSheetDialogFragment$3 implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortingSheetDialogFragment$3(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 1; this and $2 pick the same option.
        this.fragment.updateCheckedRadio(1);
    }
}
