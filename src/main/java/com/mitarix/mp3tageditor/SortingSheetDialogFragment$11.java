package com.mitarix.mp3tageditor;

import android.view.View;

class SortingSheetDialogFragment$11 implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortingSheetDialogFragment$11(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 5; this and $10 pick the same option.
        this.fragment.updateCheckedRadio(5);
    }
}
