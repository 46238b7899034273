/*
 * A plain holder for one track row's text views, cover image and checkbox, all public fields set
 * by its users.
 */
package com.mitarix.mp3tageditor;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class TrackRowHolder {
    public TextView headerView;
    public TextView titleView;
    public TextView artistView;
    public TextView albumView;
    public TextView subtitleView;
    public ImageView coverView;
    public CheckBox checkBox;
}
