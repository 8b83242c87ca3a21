/*
 * Mutable builder holding a normal path, optional hover and pressed paths, a width and height, and
 * a style flag for one icon. Each setter returns the same instance for chaining, and build turns
 * the current values into a new IconDescriptor.
 */
package com.solvirix.riskNav.util;

import com.solvirix.pivot.icons.IconDescriptor;

class IconSpec {
    String path;
    String hoverPath;
    String pressedPath;
    int width;
    int height;
    boolean alternate;

    private IconSpec() {
    }

    IconSpec withPath(String path) {
        this.path = path;
        return this;
    }

    IconSpec withHoverPath(String path) {
        this.hoverPath = path;
        return this;
    }

    IconSpec withPressedPath(String path) {
        this.pressedPath = path;
        return this;
    }

    IconSpec withSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    IconSpec withSize(int size) {
        this.width = size;
        this.height = size;
        return this;
    }

    IconSpec useAlternate() {
        this.alternate = true;
        return this;
    }

    IconDescriptor build() {
        // Unset width and height stay 0 and unset hover or pressed paths stay null; alternate
        // selects STYLE_ALTERNATE, otherwise STYLE_DEFAULT.
        return new IconDescriptor(path, hoverPath, pressedPath, alternate ? IconDescriptor.STYLE_ALTERNATE : IconDescriptor.STYLE_DEFAULT, width, height);
    }

    // Lets IconRegistry create instances while the no-arg constructor stays private
    IconSpec(IconHostWithHeightDiff unused) {
        this();
    }
}
