package com.mitarix.mp3tageditor;

import android.view.View;

class SortingSheetDialogFragment$9 implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortingSheetDialogFragment$9(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 4; this and $8 pick the same option.
        this.fragment.updateCheckedRadio(4);
    }
}
