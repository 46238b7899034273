/*
 * Keeps one list row's views so they are looked up once per inflated row and reused through the
 * view tag.
 */
package com.mitarix.mp3tageditor;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class ListTrackViewHolder {

    public TextView titleText;
    public TextView artistText;
    public TextView albumText;
    public TextView subtitleText;
    public ImageView thumbnail;
    public CheckBox checkBox;
    public TextView headerText;
}
