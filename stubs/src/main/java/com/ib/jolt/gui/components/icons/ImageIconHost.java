// Stand-in for the host's toolkit (com.ib.jolt): an icon host for image icons. Not the host's code.
package com.ib.jolt.gui.components.icons;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import com.ib.jolt.gui.fonts.FontTypeIf;

public class ImageIconHost<C extends JComponent> extends IconHost<ImageIcon, C> {

    public ImageIconHost(C component, FontTypeIf fontType, IconProviderIf<ImageIcon> provider) {
        super(component, fontType, provider);
    }

    /** A provider scaling one image to the line height of the font type. */
    public static IconProviderIf<ImageIcon> scaling(ImageIcon image) {
        return fontType -> {
            if (fontType == null || image == null || image.getIconHeight() <= 0) return image;
            int h = Math.max(8, fontType.getHeight());
            int w = Math.max(1, image.getIconWidth() * h / image.getIconHeight());
            return new ImageIcon(image.getImage().getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH));
        };
    }
}
