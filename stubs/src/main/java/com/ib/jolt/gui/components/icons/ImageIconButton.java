// Stand-in for the host's toolkit (com.ib.jolt): a button showing an image scaled to its font type. Not the host's code.
package com.ib.jolt.gui.components.icons;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import com.ib.jolt.gui.fonts.FontTypeIf;

public class ImageIconButton extends JButton implements FontTypeAwareIconIf<ImageIcon, JButton> {
    private final ImageIconHost<JButton> host;
    private FontTypeIf fontType;

    public ImageIconButton(FontTypeIf fontType, ImageIcon image) {
        this.fontType = fontType;
        this.host = new ImageIconHost<>(this, fontType, ImageIconHost.scaling(image));
    }

    @Override
    public void updateIconSize() {
        host.updateIconSize(fontType);
        revalidate();
    }

    public void updateIconSize(FontTypeIf fontType) {
        this.fontType = fontType;
        updateIconSize();
    }
}
