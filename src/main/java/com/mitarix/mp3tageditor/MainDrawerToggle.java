package com.mitarix.mp3tageditor;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The two overrides are mirror images, 1 with e and 0 with d; change them together.
 */
public final class MainDrawerToggle extends androidx.appcompat.app.b_2 {
    @Override
    public final void b(View view) {
        d(1);
        a.j(e);
    }

    @Override
    public final void c(View view) {
        d(0);
        a.j(d);
    }

    public MainDrawerToggle(MainActivity mainActivity, DrawerLayout drawerLayout, androidx.appcompat.widget.Toolbar toolbar) {
        super(mainActivity, drawerLayout, toolbar);
    }
}
