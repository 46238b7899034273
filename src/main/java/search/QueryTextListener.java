/*
 * Every change stores the search text in a static field before filtering, so the current search
 * stays readable after the listener is gone; the adapter is then asked to refilter. target is cast
 * to the activity type its kind implies, so kind and target must match, or the cast throws
 * ClassCastException. Any kind other than 22 takes the ListTrackActivity path.
 */
package search;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import util.Utils;

import com.mitarix.mp3tageditor.BaseActivity;
import com.mitarix.mp3tageditor.ListTrackActivity;
import com.mitarix.mp3tageditor.ListTrackAdapter;
import com.mitarix.mp3tageditor.SortByTagActivity;

/**
 * The search views' text listener. Kind 28 filters the rows of a ListTrackActivity as the user
 * types, and a submit also hides the keyboard. Kind 22 filters the groups of a SortByTagActivity
 * (MultiActionHandler kind 22): it hides the keyboard when the text is emptied, and on a submit.
 */
public final class QueryTextListener implements SearchView.OnQueryTextListener {
    public final Object target;
    public final int kind;

    public QueryTextListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        if (kind == 22) {
            SortByTagActivity.query = text;
            SortByTagActivity sortByTagActivity = (SortByTagActivity) this.target;
            sortByTagActivity.sortAdapter.search(text);
            sortByTagActivity.sortAdapter.notifyDataSetChanged();
            // Reads the static field set just above; an emptied search box hides the keyboard, as
            // after the text is cleared.
            if (SortByTagActivity.query.isEmpty()) {
                ((InputMethodManager) sortByTagActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(sortByTagActivity.searchView.getWindowToken(), 0);
            }
            // Returning true marks the event as handled, so SearchView takes no default action of
            // its own.
            return true;
        }
        ListTrackActivity activity = (ListTrackActivity) this.target;
        ListTrackActivity.searchQuery = text;
        // filter is static on ListTrackAdapter, so the filtered rows are shared state; this
        // activity's trackAdapter is only told to redraw.
        ListTrackAdapter.filter(text);
        activity.trackAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        if (kind == 22) {
            BaseActivity.logEvent("SortSearchIconTextSubmit");
            SortByTagActivity.query = text;
            SortByTagActivity sortByTagActivity = (SortByTagActivity) this.target;
            sortByTagActivity.sortAdapter.search(text);
            if (sortByTagActivity.searchView != null) {
                ((InputMethodManager) sortByTagActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(sortByTagActivity.searchView.getWindowToken(), 0);
            }
            return true;
        }
        // A submit reuses the change path, so filtering and the static searchQuery behave the same
        // as while typing; the keyboard is then hidden through contentView's window token.
        onQueryTextChange(text);
        Utils.hideKeyboard((ListTrackActivity) this.target, ListTrackActivity.contentView);
        return true;
    }
}
