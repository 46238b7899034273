package com.mitarix.mp3tageditor;

import android.view.View;

class SortingSheetDialogFragment$8 implements View.OnClickListener {
    public final SortingSheetDialogFragment fragment;

    public SortingSheetDialogFragment$8(SortingSheetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks sorting radio 4; this and $9 pick the same option.
        this.fragment.updateCheckedRadio(4);
    }
}
