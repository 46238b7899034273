/*
 * Serializable holder for one track's tag values, all kept as strings, with getters that return
 * the fields unchanged. The thirteen core tags come in through the constructor in a fixed
 * positional order. Every parameter is a String, so two swapped arguments still compile and land
 * the values in the wrong slots. The four trailing fields are not constructor parameters; they
 * start as empty strings and must be assigned directly.
 */
package library;

import java.io.Serializable;

/**
 * One autotag candidate (BaseActivity.parseTracksXml) or the blank track an autotag run starts
 * from. Slots follow ArtworkTrack: year is the tag YEAR (also getReleaseYear), trackNumber the
 * TRACK (also getTrackNo), sortKey the composer.
 */
public final class TrackInfo implements Serializable {

    public String path;
    public String artist;
    public String title;
    public String album;
    public String genre;
    public String year;
    public String trackNumber;
    public String comment;
    public String albumArtist;
    public String sortKey;
    public String discNumber;
    public String lyrics;
    public String composer;
    // The cover image URL (PictureURL)
    public String artworkUrl = "";
    /**
     * Returned by getDiscsTotal; unlike the fields the constructor sets, it can't hold null unless
     * null is assigned to it directly.
     */
    public String discCount = "";
    public String tracksTotal = "";
    public String duration = "";

    /**
     * Stores each argument as given, nulls included, with no trimming or checking; artworkUrl,
     * discCount, tracksTotal and duration keep their "" defaults.
     */
    public TrackInfo(String path, String artist, String title, String album, String genre, String year,
                     String trackNumber, String comment, String albumArtist, String sortKey, String discNumber,
                     String lyrics, String composer) {
        this.path = path;
        this.artist = artist;
        this.title = title;
        this.album = album;
        this.genre = genre;
        this.year = year;
        this.trackNumber = trackNumber;
        this.comment = comment;
        this.albumArtist = albumArtist;
        this.sortKey = sortKey;
        this.discNumber = discNumber;
        this.lyrics = lyrics;
        this.composer = composer;
    }

    public String getPath() {
        return path;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public String getYear() {
        return year;
    }

    public String getReleaseYear() {
        return year;
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public String getTrackNo() {
        return trackNumber;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getDiscNumber() {
        return discNumber;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getComposer() {
        return composer;
    }

    public String getDiscsTotal() {
        return discCount;
    }
}
