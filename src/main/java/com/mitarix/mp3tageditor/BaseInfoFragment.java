/*
 * Turns lifecycle and visibility-hint events into the onShown and onHidden hooks that subclasses
 * override. It also offers text helpers that read or write a TextView by id and swallow any
 * failure.
 */
package com.mitarix.mp3tageditor;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Subclasses fill their views in onShown and may react in onHidden. onPause, onResume and setUserVisibleHint call these
 * hooks.
 */
public abstract class BaseInfoFragment extends Fragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onPause() {
        // The hook runs before the framework's own pause handling.
        onHidden();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hook runs after the framework has finished resuming.
        onShown();
    }

    public void onHidden() {
    }

    public void onShown() {
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Neither hook runs while getView() is null, because both look views up through it.
        if (this.getView() == null) return;
        if (isVisibleToUser) {
            onShown();
        } else {
            onHidden();
        }
    }

    /**
     * Returns the trimmed text, or "" when the view is missing, is not a TextView, or getView() is
     * null.
     */
    public final String getTextOf(int id) {
        try {
            android.view.View v = getView().findViewById(id);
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
     * Does nothing when the id is not found; a null text throws and is caught and printed.
     */
    public final void setTextOf(String text, int id) {
        try {
            android.view.View v = getView().findViewById(id);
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
