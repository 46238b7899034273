/*
 * Holds one track's tags and artwork, keeping its own copies of album, genre, duration, size,
 * track number, year and artwork that the overrides read and write. The base fields set by the
 * constructor are never updated by these overrides. Most getters turn a null copy into "" and
 * write it back, so later reads of the field see "". Disc number, track number and year are also
 * cut to a fixed length. equals compares the text fields, and when both tracks have artwork it
 * also samples their bitmaps through artworkEquals.
 */
package app.library;

import android.graphics.Bitmap;

import util.Utils;
import logging.Logger;

/**
 * Keeps its own copies of album, genre, duration, size, track number and artwork, and its
 * overrides read those copies. The base fields still supply path, artist and title.
 */
public final class ArtworkTrack extends Track {

    /**
     * The fields ending in 2 are the copies the overrides use, so getAlbum, getGenre and the
     * others never read the base album, genre, size or durationMs.
     */
    public String album2;
    public String genre2;
    public String durationMs2;
    public String trackNumber2;
    public String releaseYear2;
    public String discNumber;
    /**
     * trackNo is filled from its own constructor argument and is separate from trackNumber2, which
     * getTrackNumber returns.
     */
    public String trackNo;
    public String composer;
    public String size2;
    public String albumArtist;
    public String sortKey;
    public String lyrics;
    /**
     * Because it is transient, a serialized copy arrives with artwork2 null, and equals then takes
     * the no-artwork path.
     */
    public transient Bitmap artwork2;

    public ArtworkTrack(String path, String artist, String title, String album, String genre, String releaseYear,
                        String trackNo, String trackNumber, String albumArtist, String sortKey, String discNumber,
                        String lyrics, String composer, String size, String durationMs, String mediaId,
                        Bitmap artwork) {
        // Artwork is kept only in artwork2; the base artwork stays null, as do albumId, releaseYear
        // and dateAddedText, which are left empty.
        super(path, artist, title, album, mediaId, "", trackNumber, size, durationMs, "", "", null);
        this.album2 = album;
        this.genre2 = genre;
        this.releaseYear2 = releaseYear;
        this.trackNo = trackNo;
        this.albumArtist = albumArtist;
        this.sortKey = sortKey;
        this.discNumber = discNumber;
        this.lyrics = lyrics;
        this.composer = composer;
        this.size2 = size;
        this.durationMs2 = durationMs;
        this.artwork2 = artwork;
        this.trackNumber2 = trackNumber;
    }

    public final String getComposer() {
        return composer;
    }

    /**
     * The file's length in bytes, as text (the Info tab's size).
     */
    public final String getFileSize() {
        // Reads the length from the file on disk rather than from size2, so a path with no file
        // gives "0".
        return String.valueOf(new java.io.File(getPath()).length());
    }

    public final String getDiscNumber() {
        if (discNumber == null) {
            discNumber = "";
        }
        // Keeps only the first 10 characters and stores the cut value, so "123456789012" becomes
        // "1234567890" for good.
        if (discNumber.length() > 10) {
            discNumber = discNumber.substring(0, 10);
        }
        return discNumber;
    }

    public final String getLyrics() {
        if (lyrics == null) {
            lyrics = "";
        }
        return lyrics;
    }

    public final String getTrackNo() {
        if (trackNo == null) {
            trackNo = "";
        }
        if (trackNo.length() > 10) {
            trackNo = trackNo.substring(0, 10);
        }
        return trackNo;
    }

    public final void setLyrics(String lyrics) {
        // These setters store "" for null so the getters never see null.
        this.lyrics = lyrics == null ? "" : lyrics;
    }

    public final void setDurationMs(String durationMs) {
        this.durationMs2 = durationMs == null ? "" : durationMs;
    }

    public final void setSize(String size) {
        this.size2 = size == null ? "" : size;
    }


    /**
     * Get the album string
     */
    @Override
    public final String getAlbum() {
        // Unlike the base getter, an empty album stays "" and is never shown as "<unknown>".
        if (album2 == null) {
            album2 = "";
        }
        return album2;
    }

    /**
     * Get the track number as a string
     */
    @Override
    public final String getTrackNumber() {
        // Null gives "" here, whereas the base getter gives "0".
        if (trackNumber2 == null) {
            trackNumber2 = "";
        }
        return trackNumber2;
    }

    /**
     * Get the artist string
     */
    @Override
    public final String getArtist() {
        // Any case of "<unknown>" becomes "" and is written into the base artist field. Since this
        // getter never returns "<unknown>", getDisplayName always builds "artist - title". With an
        // empty artist and title that string is " - ", so it falls back to the file name.
        if (artist == null || artist.equalsIgnoreCase("<unknown>")) {
            artist = "";
        }
        return artist;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so a plain Track never equals an ArtworkTrack.
        if (o == null || ArtworkTrack.class != o.getClass()) return false;

        ArtworkTrack track = (ArtworkTrack) o;
        // Artwork on only one side makes the tracks unequal before any text is compared.
        if (this.artwork2 != null && track.artwork2 == null) {
            return false;
        }
        if (this.artwork2 == null && track.artwork2 != null) {
            return false;
        } else if (this.artwork2 == null && track.artwork2 == null) {
            // The fields are compared as stored rather than through the getters. Composer, size,
            // duration and trackNumber2 are not part of either comparison.
            return path.equals(track.path)
                    && artist.equals(track.artist)
                    && title.equals(track.title)
                    && album2.equals(track.album2)
                    && genre2.equals(track.genre2)
                    && releaseYear2.equals(track.releaseYear2)
                    && trackNo.equals(track.trackNo)
                    && albumArtist.equals(track.albumArtist)
                    && sortKey.equals(track.sortKey)
                    && discNumber.equals(track.discNumber)
                    && lyrics.equals(track.lyrics);
        } else {
            // With artwork on both sides, discNumber is not compared and the bitmaps decide
            // instead.
            return path.equals(track.path)
                    && artist.equals(track.artist)
                    && title.equals(track.title)
                    && album2.equals(track.album2)
                    && genre2.equals(track.genre2)
                    && releaseYear2.equals(track.releaseYear2)
                    && trackNo.equals(track.trackNo)
                    && albumArtist.equals(track.albumArtist)
                    && sortKey.equals(track.sortKey)
                    && lyrics.equals(track.lyrics)
                    && artworkEquals(track);
        }
    }

    // Compares size and the first 30 pixels of the left column
    public final Boolean artworkEquals(Object other) {
        // equals calls this only when both tracks have artwork, so both bitmaps are non-null here.
        ArtworkTrack otherTrack = (ArtworkTrack) other;
        Bitmap bitmap1 = this.artwork2;
        Bitmap bitmap2 = otherTrack.artwork2;
        if (bitmap1.getHeight() != bitmap2.getHeight()) {
            Logger.log();
            return false;
        }
        if (bitmap1.getWidth() != bitmap2.getWidth()) {
            Logger.log();
            return false;
        }
        // Stops at the bitmaps' height when they are under 30 pixels tall, so getPixel throws no
        // IllegalArgumentException.
        for (int i = 0; i < 30 && i < bitmap1.getHeight(); i++) {
            // Samples column x = 0 only. With a height of 20 it checks 20 pixels, and differences
            // below row 30 or in other columns go unseen.
            if (bitmap1.getPixel(0, i) != bitmap2.getPixel(0, i)) {
                Logger.log();
                return false;
            }
        }
        Logger.log();
        return true;
    }

    @Override
    public final String getDurationMs() {
        // Unlike getAlbum, the "" for null is returned but not stored.
        if (this.durationMs2 == null) {
            return "";
        }
        return this.durationMs2;
    }

    @Override
    public final String getSize() {
        if (this.size2 == null) {
            return "";
        }
        return this.size2;
    }

    @Override
    public final String getFormattedSize() {
        if (this.size2 == null) {
            return "";
        }
        try {
            // A numeric size such as "1048576" goes to Utils.formatSize. Text that does not parse,
            // including "", gives "" instead of throwing as the base version can.
            return Utils.formatSize(Long.parseLong(this.size2));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    @Override
    public final String getFormattedDuration() {
        // Empty text is checked before parsing. Any parse or format failure is printed and gives
        // "".
        if (this.durationMs2 == null || this.durationMs2.isEmpty()) {
            return "";
        }
        try {
            return Utils.formatDuration(Long.parseLong(this.durationMs2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public final String getGenre() {
        if (this.genre2 == null) {
            this.genre2 = "";
        }
        return this.genre2;
    }

    @Override
    public final String getSubtitle() {
        try {
            // Each part can be "" on its own, so null duration and size produce " - ".
            return getFormattedDuration() + " - " + getFormattedSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public final String getTitle() {
        // An empty title stays "" instead of becoming "<unknown>" as in the base getter.
        if (this.title == null) {
            this.title = "";
        }
        return this.title;
    }

    @Override
    public final void setAlbum(String album) {
        // Only album2 changes; the base album field keeps its constructor value.
        this.album2 = album == null ? "" : album;
    }

    @Override
    public final void setTrackNumber(String trackNumber) {
        this.trackNumber2 = trackNumber == null ? "" : trackNumber;
    }

    @Override
    public final void setGenre(String genre) {
        this.genre2 = genre == null ? "" : genre;
    }

    public final String getAlbumArtist() {
        if (albumArtist == null) {
            albumArtist = "";
        }
        return albumArtist;
    }

    public final String getSortKey() {
        if (sortKey == null) {
            sortKey = "";
        }
        return sortKey;
    }

    @Override
    public final String getReleaseYear() {
        if (this.releaseYear2 == null) {
            this.releaseYear2 = "";
        }
        // A date such as "2019-05-01" is cut to "2019" and stored back.
        if (releaseYear2.length() > 4) {
            releaseYear2 = releaseYear2.substring(0, 4);
        }
        return this.releaseYear2;
    }

    /**
     * The base artwork is always null for this class, since the constructor passes null, so
     * artwork2 is the only source.
     */
    public final Bitmap getArtwork() {
        return this.artwork2;
    }
}
