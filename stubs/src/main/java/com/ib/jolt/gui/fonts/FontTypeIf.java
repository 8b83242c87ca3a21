// Stand-in for the host's toolkit (com.ib.jolt): a kind of font of the host's UI (dialog text, table text...),
// scaled with the user's font size. Not the host's code.
package com.ib.jolt.gui.fonts;

import java.awt.Component;
import java.awt.Font;

public interface FontTypeIf {
    Font getFont();

    /** The font size as the user set it, in points. */
    default int getFontSize() {
        return getFont().getSize();
    }

    /** The height of a line in this font, in pixels. */
    default int getHeight() {
        return FontTools.getHeight(getFont());
    }

    default int getLabelHeight() {
        return getHeight() + 4;
    }

    default void applyFont(Component... components) {
        applyFont(java.util.Arrays.asList(components));
    }

    default void applyFont(Iterable<? extends Component> components) {
        for (Component c : components) if (c != null) c.setFont(getFont());
    }
}
