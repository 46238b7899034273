/*
 * Holds the row view and the views that SortByTagAdapter finds and fills. Fields not set for a
 * given type stay null.
 */
package com.mitarix.mp3tageditor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TagViewHolder extends RecyclerView.ViewHolder {
    public TextView albumView;
    public TextView trackCountView;
    public TextView sizeView;
    public TextView titleView;
    public ImageView thumbView;

    public TagViewHolder(View view) {
        super(view);
    }
}
