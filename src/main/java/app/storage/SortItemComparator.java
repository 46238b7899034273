package app.storage;

import app.library.Track;

import com.mitarix.mp3tageditor.TagInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * One ascending order for tracks and tag groups, chosen by kind. Tracks: 2 artist, 3 title,
 * 4 album, 5 year (getAlbumArtUrl), 6 date added (getSourceUrl, "dd MMM yyyy"). TagInfo: 6 album,
 * 7 and 8 title. Text compares ignoring case.
 */
public final class SortItemComparator implements Comparator<Object> {

    public final int kind;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

    public SortItemComparator(int kind) {
        this.kind = kind;
    }

    private static int text(String a, String b) {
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
    public int compare(Object first, Object second) {
        if (first instanceof TagInfo) {
            TagInfo a = (TagInfo) first;
            TagInfo b = (TagInfo) second;
            return kind == 6 ? text(a.album, b.album) : text(a.title, b.title);
        }
        Track a = (Track) first;
        Track b = (Track) second;
        switch (kind) {
            case 2:
                return text(a.getArtist(), b.getArtist());
            case 3:
                return text(a.getTitle(), b.getTitle());
            case 4:
                return text(a.getAlbum(), b.getAlbum());
            case 5:
                return text(a.getAlbumArtUrl(), b.getAlbumArtUrl());
            case 6:
                return Long.compare(date(a.getSourceUrl()), date(b.getSourceUrl()));
            default:
                return 0;
        }
    }
}
