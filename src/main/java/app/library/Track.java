package app.library;

import android.graphics.Bitmap;

import java.io.File;
import java.io.Serializable;

import util.Utils;

/**
 * Getters map null to "" (or "0" for mediaId and track number), while album, artist and title map an
 * empty string to "<unknown>". Null and empty are therefore told apart.
 */
public class Track implements Serializable {

    public String path;
    public String mediaId;
    public String artist;
    public String title;
    public String album;
    public String genre;
    public final String size;
    public final String durationMs;
    public String albumId;
    public String trackNumber;
    public final String releaseYear;
    public final String dateAddedText;
    // Bitmaps are not serializable; a track passed as an extra arrives without its artwork.
    public transient Bitmap artwork;

    /**
     * Creates a track without artwork.
     *
     * @param path,        the file path of the song
     * @param artist,      the artist of the song
     * @param title,       the title of the song
     * @param album,       the album this track belongs to
     * @param mediaId,     the MediaStore id of the song
     * @param trackNumber, the track number of the song
     * @param size,        the file size of the song
     * @param durationMs,  the duration of the song
     */
    public Track(String path, String artist, String title, String album, String mediaId, String trackNumber,
                 String size, String durationMs, String releaseYear, String dateAddedText) {
        this.path = path;
        this.mediaId = mediaId;
        this.artist = artist;
        this.title = title;
        this.album = album;
        genre = genre;
        this.size = size;
        this.durationMs = durationMs;
        albumId = albumId;
        this.trackNumber = trackNumber;
        this.releaseYear = releaseYear;
        this.dateAddedText = dateAddedText;
    }

    /**
     * Creates a track with artwork.
     *
     * @param path,        the file path of the song
     * @param artist,      the artist of the song
     * @param title,       the title of the song
     * @param album,       the album this track belongs to
     * @param mediaId,     the MediaStore id of the song
     * @param albumId,     the id of the album
     * @param trackNumber, the track number of the song
     * @param size,        the file size of the song
     * @param durationMs,  the duration of the song
     */
    public Track(String path, String artist, String title, String album, String mediaId, String albumId,
                 String trackNumber, String size, String durationMs, String releaseYear, String dateAddedText,
                 Bitmap artwork) {
        this.path = path;
        this.mediaId = mediaId;
        this.artist = artist;
        this.title = title;
        this.album = album;
        genre = genre;
        this.size = size;
        this.durationMs = durationMs;
        this.albumId = albumId;
        this.trackNumber = trackNumber;
        this.artwork = artwork;
        this.releaseYear = releaseYear;
        this.dateAddedText = dateAddedText;
    }

    /**
     * Get the album string
     */
    public String getAlbum() {
        if (album == null) return "";
        return album.isEmpty() ? "<unknown>" : album;
    }

    /**
     * Get the track number as a string
     */
    public String getTrackNumber() {
        // setTrackNumber(null) stores "", which this returns as is rather than "0".
        if (trackNumber == null) return "0";
        return trackNumber;
    }

    /**
     * Get the artist string
     */
    public String getArtist() {
        if (artist == null) return "";
        return artist.isEmpty() ? "<unknown>" : artist;
    }

    public final String getDateAddedText() {
        if (dateAddedText == null) {
            return "";
        }
        return dateAddedText;
    }

    /**
     * A null title or artist gives an empty name. An artist shown as "<unknown>" is left out:
     * artist "" with title "T" gives "T", and artist "A" with title "" gives "A - <unknown>". A
     * result of " - " falls back to the file name without ".mp3".
     */
    public final String getDisplayName() {
        if (title == null) {
            return "";
        }
        if (artist == null) {
            return "";
        }

        String temp_title = getTitle();

        if (!getArtist().equals("<unknown>")) {
            temp_title = getArtist() + " - " + getTitle();
        }

        if (temp_title == null || temp_title.equals(" - ")) {
            return new File(path).getName().replace(".mp3", "");
        }
        return temp_title;
    }

    public String getDurationMs() {
        if (durationMs == null) {
            return "";
        }
        return durationMs;
    }

    public String getSize() {
        if (size == null) {
            return "";
        }
        return size;
    }

    /**
     * Only StringIndexOutOfBoundsException is caught. A non-numeric size throws
     * NumberFormatException to the caller, which getSubtitle catches.
     */
    public String getFormattedSize() {
        if (size == null) {
            return "";
        }
        String formattedSize = "";
        try {
            formattedSize = Utils.formatSize(Long.parseLong(size));
        } catch (StringIndexOutOfBoundsException ignored) {
        }
        return formattedSize;
    }

    /**
     * Any parse or formatting failure yields "".
     */
    public String getFormattedDuration() {
        if (durationMs == null) {
            return "";
        }
        try {
            return Utils.formatDuration(Long.parseLong(durationMs));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getGenre() {
        if (genre == null) return "";
        return genre;
    }

    public final String getPath() {
        if (path == null) return "";
        return path;
    }

    /**
     * A failure in either part makes the whole subtitle "".
     */
    public String getSubtitle() {
        try {
            return getFormattedDuration() + " - " + getFormattedSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setAlbum(String album) {
        // Setters store "" for null, so the album, artist and title getters then return
        // "<unknown>" rather than "".
        this.album = album == null ? "" : album;
    }

    public void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber == null ? "" : trackNumber;
    }

    public final void setArtist(String artist) {
        this.artist = artist == null ? "" : artist;
    }

    public void setGenre(String genre) {
        this.genre = genre == null ? "" : genre;
    }

    public final void setMediaId(String mediaId) {
        this.mediaId = mediaId == null ? "" : mediaId;
    }

    public final void setAlbumId(String albumId) {
        this.albumId = albumId == null ? "" : albumId;
    }

    public final void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public final String getMediaId() {
        if (mediaId == null) {
            return "0";
        }
        return mediaId;
    }

    public final String getAlbumId() {
        if (albumId == null) {
            return "";
        }
        return albumId;
    }

    public String getTitle() {
        if (title == null) {
            return "";
        }
        return title.isEmpty() ? "<unknown>" : title;
    }

    public String getReleaseYear() {
        if (releaseYear == null) {
            return "";
        }
        return releaseYear;
    }
}
