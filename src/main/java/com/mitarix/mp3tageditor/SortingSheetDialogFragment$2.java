package com.mitarix.mp3tageditor;

import android.view.View;

class SortingSheetDialogFragment$2 implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortingSheetDialogFragment$2(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 1; this and $3 pick the same option.
        this.fragment.updateCheckedRadio(1);
    }
}
