/*
 * Opens the system folder picker and keeps access to the chosen folder tree across restarts.
 * onCreate starts the picker with request code 1 when showPermissionRationale returns true.
 * onActivityResult treats codes 0 and 1 alike by persisting read and write access. For code 1 it
 * closes the activity whether or not a folder was picked. Code 0 also records that the user was
 * asked and reloads preferences.
 */
package com.mitarix.mp3tageditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class PermissionStorageActivity extends BaseActivity {

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Set even when the user declines, so the flag means the question was asked, not that
        // access was granted.
        if (requestCode == 0) {
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putBoolean("pref_IsAskedForPermission", true).apply();
            loadPreferences();
        }
        if (requestCode == 0 || requestCode == 1) {
            Uri treeUri;
            if (resultCode != Activity.RESULT_OK) {
                // Exit if the user does not grant permission.
                if(requestCode == 1){
                    finish();
                }
                return;
            } else {
                // Get Uri from Storage Access Framework.
                treeUri = resultData.getData();
                int takeFlags = resultData.getFlags();
                // Masks the result's flags down to the read and write grant bits, the modes that
                // takePersistableUriPermission takes.
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                grantUriPermission(getPackageName(), treeUri, takeFlags);
                // Persisting the grant keeps access to the tree after the app restarts.
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                logEvent("PermissionGranted");
                if (requestCode == 1) {
                    logEvent("Permission Granted");
                    finish();

                }
            }
        }
        // Reached only on success or for other request codes; a refusal returns before this super
        // call.
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        if (showPermissionRationale("", 1)) {
            // The folder picker's result comes back as request code 1, whose grant is persisted.
            startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 1);
        }
        logEvent("PermissionAskFromPreference");

    }
}
