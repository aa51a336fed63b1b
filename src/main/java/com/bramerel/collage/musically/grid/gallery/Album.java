/*
 * Plain data holder filled by CollageFragment.loadAlbums. ids, orientations and paths are parallel
 * lists that grow together, so index i in each list describes the same image.
 */
package com.bramerel.collage.musically.grid.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * One media store bucket: the ids, orientations and paths of its images in query order, and the
 * items an adapter shows for it.
 */
public class Album {
    int bucketId;
    String name;
    /**
     * The id of the bucket's first image in query order; its folder thumbnail.
     */
    long firstId;
    List<Long> ids = new ArrayList<>();
    List<Integer> orientations = new ArrayList<>();
    List<String> paths = new ArrayList<>();
    List<GalleryItem> items = new ArrayList<>();
}
