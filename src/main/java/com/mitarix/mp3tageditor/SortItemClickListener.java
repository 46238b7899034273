/*
 * Turns a tap on a grouped row into a ListTrackActivity launch, with one TagInfo value of the row
 * as the FILTER extra and the grouping code as LAYOUT_TYPE. The grouping is read from the static
 * SortByTagAdapter.viewType when the tap happens, not when the listener is built, so one listener
 * always follows the adapter's current mode. The three branches are independent, and a viewType
 * outside 1 to 3 starts nothing.
 */
package com.mitarix.mp3tageditor;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Opens ListTrackActivity filtered by the tapped item. The view codes 1, 2 and 3 are the tagType
 * values SortByTagActivity uses for artist, album and folder.
 */
class SortItemClickListener implements View.OnClickListener {

    public final TagInfo item;

    public SortItemClickListener(TagInfo sortItem) {
        item = sortItem;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        if (SortByTagAdapter.viewType == 1) {
            Intent intent = new Intent(context, ListTrackActivity.class);
            intent.putExtra("FILTER", item.title);
            intent.putExtra("LAYOUT_TYPE", 1);
            context.startActivity(intent);
        }
        if (SortByTagAdapter.viewType == 2) {
            Intent intent = new Intent(context, ListTrackActivity.class);
            intent.putExtra("FILTER", item.album);
            intent.putExtra("LAYOUT_TYPE", 2);
            context.startActivity(intent);
        }
        if (SortByTagAdapter.viewType == 3) {
            // Folder names carry a "/sdcard<i>" label. It is swapped back for the real root from
            // the parallel static lists. If no label matches, the raw folder is sent.
            String sortPath = item.folder;
            String sortFolder = sortPath;
            // Labels are tried in list order and only the first one the path contains is used.
            // folderLabels and folderPaths must stay index-aligned and of equal length, or the
            // lookup picks the wrong root or throws IndexOutOfBoundsException.
            for (int i = 0; i < SortByTagActivity.folderLabels.size(); i++) {
                if (sortPath.contains(SortByTagActivity.folderLabels.get(i))) {
                    // String.replace swaps every occurrence of the label. For example, with
                    // "/sdcard0" at index 0, the folder "/sdcard0/Music" becomes
                    // folderPaths.get(0) followed by "/Music".
                    sortFolder = sortPath.replace(SortByTagActivity.folderLabels.get(i), SortByTagActivity.folderPaths.get(i));
                    break;
                }
            }
            Intent intent = new Intent(context, ListTrackActivity.class);
            intent.putExtra("FILTER", sortFolder);
            intent.putExtra("LAYOUT_TYPE", 3);
            context.startActivity(intent);
        }
    }
}
