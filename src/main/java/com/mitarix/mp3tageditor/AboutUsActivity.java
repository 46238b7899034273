/*
 * Builds its screen in code rather than from a layout: one padded TextView reading the app name, a
 * space, then Utils.getAppVersion.
 */
package com.mitarix.mp3tageditor;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import util.Utils;

/**
 * Shows the app's name and version.
 */
public class AboutUsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Padding values are in pixels.
        text.setPadding(48, 48, 48, 48);
        text.setText(getString(R.string.app_name) + " " + Utils.getAppVersion(this));
        setContentView(text);
    }
}
