/*
 * Click handler bound to one list position. It toggles that row in the Mp3ListAdapter selection
 * and shows the new count in MainActivity. It then expands the bottom sheet while anything is
 * selected, or hides it once the selection is empty.
 */
package com.mitarix.mp3tageditor;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class Mp3SelectionListener implements View.OnClickListener {
    public final Mp3ListAdapter adapter;
    public final int position;

    public Mp3SelectionListener(Mp3ListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.toggleSelection(position);
        MainActivity.selectedCountView.setText(String.valueOf(Mp3ListAdapter.selectedItems.size()));
        Mp3ListAdapter.selectedItems.size();
        // selectedItems is static, so the count covers every Mp3ListAdapter instance, not just
        // this adapter's rows.
        if (Mp3ListAdapter.selectedItems.size() == 0) {
            adapter.selectionMode = false;
        } else {
            adapter.selectionMode = true;
        }
        if (adapter.selectionMode) {
            MainActivity.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            MainActivity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }


}
