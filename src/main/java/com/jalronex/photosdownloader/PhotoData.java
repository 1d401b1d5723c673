package com.jalronex.photosdownloader;

/**
 * One photo of an album: its small picture for the grid and the full-size source URL.
 */
public class PhotoData {
    private String picture;
    private String source;

    public PhotoData(String picture, String source) {
        this.picture = picture;
        this.source = source;
    }

    public String getPicture() {
        return picture;
    }

    public String getSource() {
        return source;
    }
}
