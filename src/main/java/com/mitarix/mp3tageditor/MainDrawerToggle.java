/*
 * Binds the main activity's drawer to its toolbar's navigation button, using drawer_open and
 * drawer_close as the accessibility descriptions of the two states.
 */
package com.mitarix.mp3tageditor;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The drawer toggle on the main toolbar.
 */
public final class MainDrawerToggle extends ActionBarDrawerToggle {
    public MainDrawerToggle(MainActivity mainActivity, DrawerLayout drawerLayout, androidx.appcompat.widget.Toolbar toolbar) {
        super(mainActivity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    }
}
