// Stand-in for the host's toolkit (com.ib.jolt): shows a dialog's content inside a window, on a layer above its other parts. Not the host's code.
package com.ib.jolt.gui.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public final class OverLayPopup {
    /** The lowest layer for overlays; above the window's own layers. */
    public static final int LOWEST_OVERLAYER = JLayeredPane.POPUP_LAYER + 1;

    private final JLayeredPane layeredPane;
    private final Container content;

    private OverLayPopup(JLayeredPane layeredPane, Container content) {
        this.layeredPane = layeredPane;
        this.content = content;
    }

    /** Moves the dialog's content onto the parent window's layered pane, centred, at the layer; mode is the caller's option. */
    public static OverLayPopup createAndShowDialog(JDialog dialog, Component parent, int layer, Object mode) {
        JRootPane root = parent == null ? null : SwingUtilities.getRootPane(parent);
        if (root == null) {
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            return new OverLayPopup(null, dialog.getContentPane());
        }
        JLayeredPane lp = root.getLayeredPane();
        Container content = dialog.getContentPane();
        dialog.setContentPane(new javax.swing.JPanel());
        Dimension d = content.getPreferredSize();
        content.setBounds(Math.max(0, (lp.getWidth() - d.width) / 2), Math.max(0, (lp.getHeight() - d.height) / 2), d.width, d.height);
        lp.add(content, Integer.valueOf(layer));
        lp.revalidate();
        lp.repaint();
        return new OverLayPopup(lp, content);
    }

    public static OverLayPopup showFromDialog(JDialog dialog, Component parent, int layer) {
        return createAndShowDialog(dialog, parent, layer, null);
    }

    /** Takes the popup away. */
    public void remove() {
        if (layeredPane == null) {
            Container top = content.getParent();
            while (top != null && !(top instanceof java.awt.Window)) top = top.getParent();
            if (top != null) ((java.awt.Window) top).dispose();
            return;
        }
        layeredPane.remove(content);
        layeredPane.repaint();
    }
}
