// Stand-in for the host's toolkit (com.ib.jolt): a menu item showing an image scaled to its font type. Not the host's code.
package com.ib.jolt.gui.components.icons;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import com.ib.jolt.gui.fonts.FontTypeIf;

public class ImageIconMenuItem extends JMenuItem implements FontTypeAwareIconIf<ImageIcon, JMenuItem> {
    private final ImageIconHost<JMenuItem> host;
    private final FontTypeIf fontType;

    public ImageIconMenuItem(String text, FontTypeIf fontType, ImageIcon image) {
        super(text);
        this.fontType = fontType;
        this.host = new ImageIconHost<>(this, fontType, ImageIconHost.scaling(image));
    }

    @Override
    public void updateIconSize() {
        host.updateIconSize(fontType);
    }
}
