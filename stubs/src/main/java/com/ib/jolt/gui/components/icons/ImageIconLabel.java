// Stand-in for the host's toolkit (com.ib.jolt): a label showing an image scaled to its font type. Not the host's code.
package com.ib.jolt.gui.components.icons;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.ib.jolt.gui.fonts.FontTypeIf;

public class ImageIconLabel extends JLabel implements FontTypeAwareIconIf<ImageIcon, JLabel> {
    private final ImageIconHost<JLabel> host;
    private FontTypeIf fontType;

    public ImageIconLabel(FontTypeIf fontType, ImageIcon image) {
        this.fontType = fontType;
        this.host = new ImageIconHost<>(this, fontType, ImageIconHost.scaling(image));
    }

    public JComponent getIconComponenet() {
        return this;
    }

    @Override
    public void updateIconSize() {
        host.updateIconSize(fontType);
        updateComponentDimensions(getPreferredSize());
        revalidate();
    }

    public void updateIconSize(FontTypeIf fontType) {
        this.fontType = fontType;
        updateIconSize();
    }

    /** Lets subclasses fix their size once the icon changed; answers the size used. */
    public Dimension updateComponentDimensions(Dimension newSize) {
        return newSize;
    }

    /** This label in a transparent panel with the given gap around it. */
    public JPanel wrapWithPanel(int gap) {
        return wrapWithPanel(gap, false);
    }

    public JPanel wrapWithPanel(int gap, boolean opaque) {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, gap, gap));
        p.setOpaque(opaque);
        p.add(this);
        return p;
    }
}
