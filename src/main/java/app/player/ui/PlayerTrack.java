/*
 * A Serializable value object, so lists of tracks can travel in intent extras; its fields are
 * public and stay mutable after either constructor.
 */
package app.player.ui;

import java.io.Serializable;

/**
 * A track in the player's queue, passed in the MP3LIST and PLAYERINFO extras. duration is in
 * milliseconds as text; id is the MediaStore _id, also the key of the thumbnail albumthumbs/<id>.
 */
public final class PlayerTrack implements Serializable {
    public String path;
    public String title;
    public String artist;
    /**
     * Kept as text, so callers must parse it before doing arithmetic.
     */
    public String duration;
    public long id;

    public PlayerTrack() {
    }

    public PlayerTrack(String path, String title, String artist, String duration, long id) {
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.id = id;
    }
}
