/*
 * Small working replacement for the PhotoSelector library, which no registry serves: only what
 * this app calls. See README.md.
 */
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

    private final String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
