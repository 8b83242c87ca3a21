// Stand-in for the host's toolkit (com.ib.jolt): a button showing an image scaled to its font type. Not the host's code.
package com.ib.jolt.gui.components.icons;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

import com.ib.jolt.gui.fonts.FontTypeIf;

public class ImageIconButton extends JButton implements FontTypeAwareIconIf<ImageIcon, JButton> {
    private final ImageIconHost<JButton> host;
    private FontTypeIf fontType;
    /** The background before highlight(), null while not highlighted. */
    private Color plainBackground;

    public ImageIconButton(FontTypeIf fontType, ImageIcon image) {
        this.fontType = fontType;
        this.host = new ImageIconHost<>(this, fontType, ImageIconHost.scaling(image));
        addActionListener(e -> {
            if (plainBackground != null) {
                setBackground(plainBackground);
                plainBackground = null;
            }
        });
    }

    /** Draws attention to the button with the selection colour until it is next pressed. */
    public void highlight() {
        if (plainBackground == null) plainBackground = getBackground();
        Color c = UIManager.getColor("List.selectionBackground");
        setBackground(c == null ? Color.ORANGE : c);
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
