/*
 * Builds the settings screen by inflating R.xml.preferences onto the platform's older
 * PreferenceActivity, after super.onCreate has run as Activity subclasses require.
 */
package com.mitarix.mp3tageditor;

import android.os.Bundle;

/**
 * The settings screen: the switches that BaseActivity.loadPreferences reads, and an entry that
 * opens PermissionStorageActivity for the folder grant.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
