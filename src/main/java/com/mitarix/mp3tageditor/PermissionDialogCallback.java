/*
 * Handles the two buttons of a dialog for two modes. Mode 0 is the storage prompt: the first
 * button opens the system folder picker with read and write grants, and the second records that
 * the user was asked. Any other mode is the batch-limit prompt, which opens BillingActivity or
 * logs a cancel.
 */
package com.mitarix.mp3tageditor;

import android.content.Intent;
import android.preference.PreferenceManager;

public final class PermissionDialogCallback implements TwoButtonDialogListener {

    public final int mode;
    public final BaseActivity activity;

    public PermissionDialogCallback(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onSecondButtonClick() {
        switch (mode) {
            case 0: {
                // apply() updates the in-memory preferences at once, so loadPreferences below
                // already sees the flag.
                PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext())
                        .edit()
                        .putBoolean("pref_IsAskedForPermission", true)
                        .apply();
                activity.loadPreferences();
                BaseActivity.logEvent("PermissionAskCanceled");
                break;
            }

            default: {
                BaseActivity.logEvent("BillingBatchLimitDialog_CANCELED");
                break;
            }
        }
    }

    @Override
    public final void onFirstButtonClick() {
        switch (mode) {
            case 0: {
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Request code 0 identifies this picker result in the activity's onActivityResult.
                activity.startActivityForResult(intent, 0);
                BaseActivity.logEvent("PermissionAskFromMainActivity");
                break;
            }
            default: {
                Intent intent = new Intent(activity, BillingActivity.class);
                activity.startActivity(intent);
                BaseActivity.logEvent("BillingBatchLimitDialog_OK");
                break;
            }
        }
    }
}
