/*
 * Dispatches on the first argument's type. TagInfo pairs compare by one text field, and anything
 * else is cast to Track and compared by a fresh SortComparator of the same kind.
 */
package app.storage;

import app.library.Track;

import com.mitarix.mp3tageditor.TagInfo;

import java.util.Comparator;

import sorting.SortComparator;

/**
 * One ascending order for tracks and tag groups, chosen by kind. Tracks follow the main list's
 * SortComparator (5 is year). TagInfo: 6 album, 7 and 8 title. Text compares ignoring case.
 */
public final class SortItemComparator implements Comparator<Object> {

    public final int kind;

    public SortItemComparator(int kind) {
        this.kind = kind;
    }

    private static int text(String a, String b) {
        // null counts as the empty string, so a null album sorts together with "" ahead of any
        // text.
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }

    @Override
    public int compare(Object first, Object second) {
        // Both arguments must be the same type, since a TagInfo against a Track throws
        // ClassCastException; any kind other than 6 compares TagInfo by title.
        if (first instanceof TagInfo) {
            TagInfo a = (TagInfo) first;
            TagInfo b = (TagInfo) second;
            return kind == 6 ? text(a.album, b.album) : text(a.title, b.title);
        }
        return new SortComparator(kind).compare((Track) first, (Track) second);
    }
}
