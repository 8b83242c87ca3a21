// Stand-in for the host's toolkit (com.ib.jolt): told when the user changes the UI font. Not the host's code.
package com.ib.jolt.gui.fonts;

import java.awt.Font;

@FunctionalInterface
public interface FontChangeListenerIf {
    void onFontChanged(Font font);
}
