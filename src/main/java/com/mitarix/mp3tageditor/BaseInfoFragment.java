package com.mitarix.mp3tageditor;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Subclasses fill their views in onShown and may react in onHidden. I, J and U below call these
 * hooks.
 */
public abstract class BaseInfoFragment extends Fragment {

    @Override
    public final void D(Bundle savedInstanceState) {
        super.D(savedInstanceState);
        androidx.fragment.app.u_2 host = this.K;
        BaseActivity activity = (BaseActivity) ((host == null) ? null : host.s);
    }

    @Override
    public final void I() {
        onHidden();
        this.U = true;
    }

    @Override
    public void J() {
        this.U = true;
        onShown();
    }

    public void onHidden() {
    }

    public void onShown() {
    }

    @Override
    public final void U(boolean isVisibleToUser) {
        super.U(isVisibleToUser);
        // Neither hook runs while W is null, because both look views up through it.
        if (this.W == null) return;
        if (isVisibleToUser) {
            onShown();
        } else {
            onHidden();
        }
    }

    /**
     * Returns the trimmed text, or "" when the id is not found or is not a TextView.
     */
    public final String getTextOf(int id) {
        try {
            android.view.View v = W.findViewById(id);
            TextView tv = (TextView) v;
            if (tv != null) {
                return tv.getText().toString().trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Text is trimmed before display. Any exception is printed, and the view is left unchanged.
     */
    public final void setTextOf(String text, int id) {
        try {
            android.view.View v = W.findViewById(id);
            TextView tv = (TextView) v;
            if (tv != null) {
                String trimmed = text.trim();
                tv.setText(trimmed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
