// Stand-in for the host's toolkit (com.ib.jolt): gives an icon drawn at the size that suits a font type. Not the host's code.
package com.ib.jolt.gui.components.icons;

import javax.swing.Icon;

import com.ib.jolt.gui.fonts.FontTypeIf;

public interface IconProviderIf<I extends Icon> {
    /** The icon for the font type; null asks for the icon at its own size. */
    I getIcon(FontTypeIf fontType);

    default I getIconDefault() {
        return getIcon(null);
    }
}
