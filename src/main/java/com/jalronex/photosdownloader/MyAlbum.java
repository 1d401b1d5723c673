package com.jalronex.photosdownloader;

/**
 * One row of the album list: the album's id, name and photo count, and the id of its cover photo.
 */
public class MyAlbum {
    private String id;
    private String name;
    private int count;
    private String coverphoto;

    public MyAlbum(String id, String name, int count, String coverphoto) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.coverphoto = coverphoto;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getCoverphoto() {
        return coverphoto;
    }
}
