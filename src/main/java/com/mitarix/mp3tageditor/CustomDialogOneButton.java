/*
 * A single-button alert dialog that inflates its own layout and can be closed only with its OK
 * button, because it ignores the back key and touches outside the dialog.
 */
package com.mitarix.mp3tageditor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Custom dialog with one button
 */
public class CustomDialogOneButton extends AlertDialog implements android.view.View.OnClickListener {
    @Override
    public void onClick(View view) {
        // Only the OK button gets this listener, so any other view id is ignored.
        if (R.id.buttonOk == view.getId()) {
            dismiss();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_one_button);
        TextView tv = (TextView) findViewById(R.id.textViewMessage);
        if (tv != null) {
            tv.setText(null);
        }
        tv = (TextView) findViewById(R.id.buttonOk);
        if (tv != null) {
            tv.setText(null);
        }
        setCanceledOnTouchOutside(false);
        findViewById(R.id.buttonOk).setOnClickListener(this);
    }

    @Override
    public final void onBackPressed() {
        // do nothing
    }

    /**
     * Protected, so only this package or a subclass can create the dialog.
     */
    protected CustomDialogOneButton(Context context) {
        super(context);
    }

}
