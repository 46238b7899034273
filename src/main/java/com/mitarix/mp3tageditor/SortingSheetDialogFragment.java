/*
 * Bottom sheet offering five sorting criteria, each shown as a radio button plus a text label.
 * onCreateView inflates the layout and loads the saved criterion from pref_sortingCriteria
 * (default 2) into the shared BaseActivity.sortingCriteria field. It then checks the matching
 * radio and attaches a listener object, built with this fragment, to every label, every radio and
 * the cancel button. saveSortingCriteria persists a chosen number under the same preference key.
 */
package com.mitarix.mp3tageditor;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

public class SortingSheetDialogFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    public RadioButton radioCriteria1, radioCriteria2, radioCriteria3, radioCriteria4, radioCriteria5;
    public TextView labelCriteria1, labelCriteria2, labelCriteria3, labelCriteria4, labelCriteria5;
    public View rootView;

    /**
     * Sets all five radios explicitly so that only the one matching sortingCriteria is checked;
     * values outside 1 to 5 leave the current states untouched.
     */
    public final void updateCheckedRadio(int sortingCriteria) {
        switch (sortingCriteria) {
            case 1:
                radioCriteria1.setChecked(true);
                radioCriteria2.setChecked(false);
                radioCriteria3.setChecked(false);
                radioCriteria5.setChecked(false);
                radioCriteria4.setChecked(false);
                break;
            case 2:
                radioCriteria1.setChecked(false);
                radioCriteria2.setChecked(true);
                radioCriteria3.setChecked(false);
                radioCriteria5.setChecked(false);
                radioCriteria4.setChecked(false);
                break;
            case 3:
                radioCriteria1.setChecked(false);
                radioCriteria2.setChecked(false);
                radioCriteria3.setChecked(true);
                radioCriteria5.setChecked(false);
                radioCriteria4.setChecked(false);
                break;
            case 4:
                radioCriteria1.setChecked(false);
                radioCriteria2.setChecked(false);
                radioCriteria3.setChecked(false);
                radioCriteria5.setChecked(false);
                radioCriteria4.setChecked(true);
                break;
            case 5:
                radioCriteria1.setChecked(false);
                radioCriteria2.setChecked(false);
                radioCriteria3.setChecked(false);
                radioCriteria5.setChecked(true);
                radioCriteria4.setChecked(false);
                break;
        }
    }

    /**
     * Supplies the custom style the bottom sheet dialog is built with.
     */
    @Override
    public final int getTheme() {
        return R.style.MitarixBottomSheetDialogTheme;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.bottom_sheet_sorting, container, false);

        radioCriteria1 = rootView.findViewById(R.id.radioCriteria1);
        radioCriteria2 = rootView.findViewById(R.id.radioCriteria2);
        radioCriteria3 = rootView.findViewById(R.id.radioCriteria3);
        radioCriteria4 = rootView.findViewById(R.id.radioCriteria4);
        radioCriteria5 = rootView.findViewById(R.id.radioCriteria5);

        labelCriteria1 = rootView.findViewById(R.id.labelCriteria1);
        labelCriteria2 = rootView.findViewById(R.id.labelCriteria2);
        labelCriteria3 = rootView.findViewById(R.id.labelCriteria3);
        labelCriteria4 = rootView.findViewById(R.id.labelCriteria4);
        labelCriteria5 = rootView.findViewById(R.id.labelCriteria5);

        // Runs on every view creation, so the static field holds the stored choice before the
        // radios are updated; with nothing stored it becomes 2.
        BaseActivity.sortingCriteria = PreferenceManager.getDefaultSharedPreferences(MitarixApp.appContext).getInt("pref_sortingCriteria", 2);

        // Must come after the findViewById calls, since updateCheckedRadio dereferences all five
        // radio fields.
        updateCheckedRadio(BaseActivity.sortingCriteria);

        // 1

        labelCriteria1.setOnClickListener(new SortByArtistLabelListener(this));

        // The label and the radio of each criterion both get a listener, so tapping either the
        // text or the button reacts.
        radioCriteria1.setOnClickListener(new SortByArtistRadioListener(this));

        // 2

        labelCriteria2.setOnClickListener(new SortByTitleLabelListener(this));

        radioCriteria2.setOnClickListener(new SortByTitleRadioListener(this));

        // 3

        labelCriteria3.setOnClickListener(new SortByAlbumLabelListener(this));

        radioCriteria3.setOnClickListener(new SortByAlbumRadioListener(this));

        // 4

        labelCriteria4.setOnClickListener(new SortByYearLabelListener(this));

        radioCriteria4.setOnClickListener(new SortByYearRadioListener(this));

        // 5

        labelCriteria5.setOnClickListener(new SortByDateAddedLabelListener(this));

        radioCriteria5.setOnClickListener(new SortByDateAddedRadioListener(this));

        (rootView.findViewById(R.id.button_cancel)).setOnClickListener(new ApplySortListener(this));

        return rootView;
    }

    /**
     * Writes criteria under pref_sortingCriteria, the key onCreateView reads, and also stores the
     * preferences object in the static BaseActivity.preferences; apply saves asynchronously.
     */
    public static void saveSortingCriteria(SortingSheetDialogFragment sortingSheetDialogFragment, int criteria) {
        BaseActivity.preferences = PreferenceManager.getDefaultSharedPreferences(MitarixApp.appContext);
        BaseActivity.preferences.edit().putInt("pref_sortingCriteria", criteria).apply();
    }
}
