package com.mitarix.mp3tageditor;

import java.io.Serializable;

/**
 * Row data shown by SortByTagAdapter.
 */
public final class TagInfo implements Serializable {
    public String album;
    public String trackCount;
    public String totalSize;
    public String folder;
    public String thumbFileName;
    public String title;

    /**
     * Mode 1 fills title, thumbFileName and trackCount. Mode 2 gives title and folder the same
     * value and fills trackCount and totalSize. Any other mode leaves every field null.
     */
    public TagInfo(String title, String thumbOrCount, String countOrSize, String album, int mode) {
        if (mode == 1) {
            this.title = title;
            this.thumbFileName = thumbOrCount;
            this.trackCount = countOrSize;
            this.album = album;
        } else if (mode == 2) {
            this.folder = title;
            this.title = title;
            this.trackCount = thumbOrCount;
            this.totalSize = countOrSize;
            this.album = album;
        }
    }

    public TagInfo() {
    }
}
