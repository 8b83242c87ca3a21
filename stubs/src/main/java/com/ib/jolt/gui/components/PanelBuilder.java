// Stand-in for the host's toolkit (com.ib.jolt): builds small panels: pick a layout, add parts, set borders, build. Not the host's code.
package com.ib.jolt.gui.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.border.Border;

public final class PanelBuilder {
    private final JPanel panel;
    private final List<Component> parts = new ArrayList<>();
    private Border border;
    private DInsets nGap;
    private int rowGap = -1;

    private PanelBuilder(LayoutManager layout) {
        this.panel = new JPanel(layout);
    }

    private PanelBuilder(int boxAxis) {
        this.panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, boxAxis));
    }

    public static PanelBuilder border() {
        return new PanelBuilder(new BorderLayout());
    }

    public static PanelBuilder boxX() {
        return new PanelBuilder(BoxLayout.X_AXIS);
    }

    public static PanelBuilder boxY() {
        return new PanelBuilder(BoxLayout.Y_AXIS);
    }

    /** Parts one below the other, each as high as it wants, with the gap in pixels between them. */
    public static PanelBuilder simpleRows(int gap) {
        PanelBuilder b = new PanelBuilder(BoxLayout.Y_AXIS);
        b.rowGap = gap;
        return b;
    }

    public static PanelBuilder over() {
        PanelBuilder b = new PanelBuilder(new BorderLayout());
        b.panel.setLayout(new OverlayLayout(b.panel));
        return b;
    }

    public static PanelBuilder flowLeft(int hgap, int vgap) {
        return new PanelBuilder(new FlowLayout(FlowLayout.LEFT, hgap, vgap));
    }

    public static PanelBuilder flowRight(int hgap, int vgap) {
        return new PanelBuilder(new FlowLayout(FlowLayout.RIGHT, hgap, vgap));
    }

    public static PanelBuilder flowCenter(int hgap, int vgap) {
        return new PanelBuilder(new FlowLayout(FlowLayout.CENTER, hgap, vgap));
    }

    public PanelBuilder add(Component... components) {
        for (Component c : components) if (c != null) parts.add(c);
        return this;
    }

    public PanelBuilder transparent() {
        panel.setOpaque(false);
        return this;
    }

    public PanelBuilder lineBorder(int top, int left, int bottom, int right, Color color) {
        border = BorderFactory.createMatteBorder(top, left, bottom, right, color);
        return this;
    }

    /** An empty border with sides counted in N widths of the panel's font. */
    public PanelBuilder nGapBorder(DInsets gaps) {
        nGap = gaps;
        return this;
    }

    public JPanel build() {
        return build(null);
    }

    /** Builds the panel; with a border layout, the parts go to the centre (the first) and then south, north, east, west. */
    public JPanel build(Object constraints) {
        String[] places = {BorderLayout.CENTER, BorderLayout.SOUTH, BorderLayout.NORTH, BorderLayout.EAST, BorderLayout.WEST};
        for (int i = 0; i < parts.size(); i++) {
            if (panel.getLayout() instanceof BorderLayout) panel.add(parts.get(i), i == 0 && constraints != null ? constraints : places[Math.min(i, 4)]);
            else {
                if (rowGap > 0 && i > 0) panel.add(javax.swing.Box.createVerticalStrut(rowGap));
                panel.add(parts.get(i));
            }
        }
        Border b = border;
        if (nGap != null) {
            Border gap = new NGapBorder(panel.getFont(), nGap.top, nGap.left, nGap.bottom, nGap.right);
            b = b == null ? gap : BorderFactory.createCompoundBorder(b, gap);
        }
        if (b != null) panel.setBorder(b);
        return panel;
    }
}
