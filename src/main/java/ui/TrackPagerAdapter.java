/*
 * Backs a ViewPager from two public lists that callers fill directly. The page count comes from
 * fragments alone, so titles must hold at least as many entries, or getPageTitle throws
 * IndexOutOfBoundsException. getItem returns the stored instance rather than building a new one,
 * so each position maps to exactly one fragment object.
 */
package ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The editor's pages. Mp3Activity fills fragments and titles side by side: Edit at 0, Info at 1.
 */
public final class TrackPagerAdapter extends FragmentPagerAdapter {
    public final ArrayList<Fragment> fragments = new ArrayList<>();
    public final ArrayList<String> titles = new ArrayList<>();
    public final Context context;

    public TrackPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
