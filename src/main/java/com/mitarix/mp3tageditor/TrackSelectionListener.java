/*
 * Click handler bound to one list position. It toggles that row in the ListTrackAdapter selection
 * and shows the new count in ListTrackActivity. It then expands ListTrackActivity's bottom sheet
 * while anything is selected, or hides it once the selection is empty.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class TrackSelectionListener implements View.OnClickListener {
    public final ListTrackAdapter adapter;
    public final int position;

    public TrackSelectionListener(ListTrackAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.toggleSelection(position);
        ListTrackActivity.selectedCountText.setText(String.valueOf(ListTrackAdapter.selectedItems.size()));
        ListTrackAdapter.selectedItems.size();
        // selectedItems is static, so the count covers every ListTrackAdapter instance, not just
        // this adapter's rows.
        if (ListTrackAdapter.selectedItems.size() == 0) {
            adapter.selectionMode = false;
        } else {
            adapter.selectionMode = true;
        }
        if (adapter.selectionMode) {
            ListTrackActivity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            ListTrackActivity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }


}
