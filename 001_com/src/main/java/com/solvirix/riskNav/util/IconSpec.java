/*
 * Package-private holder that IconRegistry's initializer fills through chained setters, each
 * returning this. build passes the stored paths and size to a new IconSet; a path never set stays
 * null and a size never set stays 0 by 0.
 */
package com.solvirix.riskNav.util;

import com.solvirix.pivot.icons.IconSet;

class IconSpec {

    IconSpec() {}

    String imagePath;
    String mouseOverPath;
    String depressedPath;
    int width;
    int height;

    IconSpec setImagePath(String path) {
        this.imagePath = path;
        return this;
    }

    IconSpec setMouseOverPath(String path) {
        this.mouseOverPath = path;
        return this;
    }

    IconSpec setDepressedPath(String path) {
        this.depressedPath = path;
        return this;
    }

    IconSpec setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Creates a new IconSet on every call; IconRegistry caches the result so this runs once per
     * key.
     */
    IconSet build() {
        return new IconSet(imagePath, mouseOverPath, depressedPath, width, height);
    }
}
