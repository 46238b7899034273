package com.mitarix.mp3tageditor;

import android.view.View;

class SortingSheetDialogFragment$7 implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortingSheetDialogFragment$7(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 3; this and $6 pick the same option.
        this.fragment.updateCheckedRadio(3);
    }
}
