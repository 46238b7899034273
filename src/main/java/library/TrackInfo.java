package library;

import java.io.Serializable;

/**
 * One autotag candidate (BaseActivity.parseTracksXml) or the blank track an autotag run starts
 * from. Slots follow ArtworkTrack: year is the tag YEAR (also getReleaseYear), trackNumber the
 * TRACK (also getShortDateAdded), albumKey the album artist, sortKey the composer, shortDate the
 * disc number.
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
    public String albumKey;
    public String sortKey;
    public String shortDate;
    public String lyrics;
    public String composer;
    // The cover image URL (PictureURL)
    public String artworkUrl = "";
    public String discCount = "";
    public String tracksTotal = "";
    public String duration = "";

    public TrackInfo(String path, String artist, String title, String album, String genre, String year,
                     String trackNumber, String comment, String albumKey, String sortKey, String shortDate,
                     String lyrics, String composer) {
        this.path = path;
        this.artist = artist;
        this.title = title;
        this.album = album;
        this.genre = genre;
        this.year = year;
        this.trackNumber = trackNumber;
        this.comment = comment;
        this.albumKey = albumKey;
        this.sortKey = sortKey;
        this.shortDate = shortDate;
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

    public String getShortDateAdded() {
        return trackNumber;
    }

    public String getAlbumKey() {
        return albumKey;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getShortDate() {
        return shortDate;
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
