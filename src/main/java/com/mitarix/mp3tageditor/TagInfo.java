package com.mitarix.mp3tageditor;

import java.io.Serializable;

/**
 * Row data shown by SortByTagAdapter.
 */
public final class TagInfo implements Serializable {
    public String album;
    public String artist;
    public String sortArtist;
    public String sortTitle;
    public String thumbFileName;
    public String title;

    /**
     * Mode 1 fills title, thumbFileName and artist. Mode 2 gives title and sortTitle the same
     * value and fills artist and sortArtist. Any other mode leaves every field null.
     */
    public TagInfo(String title, String thumbOrArtist, String artistOrSortArtist, String album, int mode) {
        if (mode == 1) {
            this.title = title;
            this.thumbFileName = thumbOrArtist;
            this.artist = artistOrSortArtist;
            this.album = album;
        } else if (mode == 2) {
            this.sortTitle = title;
            this.title = title;
            this.artist = thumbOrArtist;
            this.sortArtist = artistOrSortArtist;
            this.album = album;
        }
    }

    public TagInfo() {
    }
}
