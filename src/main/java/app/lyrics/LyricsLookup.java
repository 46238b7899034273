/*
 * Fetches lyrics for a track's artist and title and returns them in a new ArtworkTrack, leaving
 * the given track unchanged.
 */
package app.lyrics;

import app.library.ArtworkTrack;
import logging.Logger;
import util.Utils;

import java.net.URLEncoder;

/**
 * Asks the tag service for the lyrics of a track by its artist and title.
 */
public final class LyricsLookup {

    /**
     * Returns a copy of the track whose lyrics are the service's answer, "" when it has none.
     * The mode tells who asks (1 the batch task, 3 the editor); the request is the same.
     */
    public static ArtworkTrack find(ArtworkTrack track, int mode) {
        String lyrics = "";
        try {
            // Artist and title are URL-encoded as UTF-8, and the answer is trimmed of surrounding
            // whitespace; any failure is logged and leaves lyrics empty.
            lyrics = Utils.fetchUrl("http://music.tagservice.example/z_scripts/z_lyrics.php?artist="
                    + URLEncoder.encode(track.getArtist(), "UTF-8") + "&title=" + URLEncoder.encode(track.getTitle(), "UTF-8")).trim();
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }
        ArtworkTrack copy = new ArtworkTrack(track.getPath(), track.getArtist(), track.getTitle(), track.getAlbum(), track.getGenre(), track.getReleaseYear(), track.getTrackNo(), track.getTrackNumber(), track.getAlbumArtist(), track.getSortKey(), track.getDiscNumber(), track.getLyrics(), track.getComposer(), track.getSize(), track.getDurationMs(), track.getMediaId(), track.artwork2);
        copy.setAlbumId(track.getAlbumId());
        // The copy starts with the old lyrics, which are then overwritten, so a failed fetch
        // leaves the copy with empty lyrics rather than the old ones.
        copy.setLyrics(lyrics);
        return copy;
    }
}
