package search;

import androidx.appcompat.widget.SearchView;

import util.DurationFormatter;

import com.mitarix.mp3tageditor.ListTrackActivity;
import com.mitarix.mp3tageditor.ListTrackAdapter;

/**
 * Filters the rows of a ListTrackActivity as the user types in its search view; a submit also
 * hides the keyboard.
 */
public final class QueryTextListener implements SearchView.OnQueryTextListener {
    public final ListTrackActivity activity;

    /** kind is the caller's dispatch number (28: the track list's search); it changes nothing. */
    public QueryTextListener(ListTrackActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        ListTrackActivity.searchQuery = text;
        ListTrackAdapter.filter(text);
        activity.trackAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        onQueryTextChange(text);
        DurationFormatter.hideKeyboard(activity, ListTrackActivity.contentView);
        return true;
    }
}
