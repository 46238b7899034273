/*
 * Comparator for Track lists whose key is fixed by the mode given at construction. Any other mode
 * returns 0 for every pair, which leaves the order as it was under a stable sort such as
 * List.sort.
 */
package sorting;

import app.library.Track;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * The ascending order of the main list, chosen by mode: 2 artist, 3 title, 4 album, 5 year
 * (getReleaseYear), 6 date added (getDateAddedText, "dd MMM yyyy"). Text compares ignoring case.
 */
public final class SortComparator implements Comparator<Track> {

    public final int mode;
    /**
     * SimpleDateFormat keeps parse state, so one comparator must not be used from two threads at
     * once; month names are parsed in the default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

    public SortComparator(int mode) {
        this.mode = mode;
    }

    private static int text(String a, String b) {
        // Null counts as the empty string, so null and "" tie and both sort before any text.
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }

    // An unreadable date sorts first
    private long date(String value) {
        try {
            return dateFormat.parse(value).getTime();
        } catch (ParseException e) {
            return Long.MIN_VALUE;
        }
    }

    @Override
    public int compare(Track a, Track b) {
        switch (mode) {
            case 2:
                return text(a.getArtist(), b.getArtist());
            case 3:
                return text(a.getTitle(), b.getTitle());
            case 4:
                return text(a.getAlbum(), b.getAlbum());
            case 5:
                // Years compare as text, so "999" sorts after "2001"; years of equal length still
                // come out in numeric order.
                return text(a.getReleaseYear(), b.getReleaseYear());
            case 6:
                return Long.compare(date(a.getDateAddedText()), date(b.getDateAddedText()));
            default:
                return 0;
        }
    }
}
