/*
 * Asks for the permissions named in the PERMISSIONS extra and, once the user answers, sends a
 * broadcast and closes. The broadcast carries only the requested permission names, not
 * grantResults, so receivers must check the grant state themselves.
 */
package com.mitarix.mp3tageditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

public class PermissionActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("PERMISSIONS");
        // Request code 1 is the one handled in onRequestPermissionsResult; a result with any other
        // code is ignored and the activity stays open.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // redirect permissions result as a broadcast
                Intent intent = new Intent("com.sampleco.android.PERMISSION_RESULT");
                intent.putExtra("PERMISSIONS", getIntent().getStringArrayExtra("PERMISSIONS"));
                sendBroadcast(intent);
                finish();

                break;
        }
    }
}
