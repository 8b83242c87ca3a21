// Stand-in for the host's toolkit (com.ib.jolt): the host's font manager, telling the current fonts. Not the host's code.
package com.ib.jolt.gui.fonts;

import java.awt.Font;

public interface FontMgrIf {
    /** The base font of the UI. */
    Font getFont();

    default Font getFont(FontTypeIf type) {
        return type.getFont();
    }
}
