// Stand-in for the host's toolkit (com.ib.jolt): Swing helpers for sizes, transparency and finding components.
// Not the host's code.
package com.ib.jolt.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import com.ib.jolt.gui.components.icons.FontTypeAwareIconIf;

public final class JoltGuiTools {

    /** Which of a component's sizes to set. */
    public enum SizeType {
        Size, Minimum, Preferred, Maximum
    }

    private JoltGuiTools() {
    }

    /** Drops a set preferred size and answers the computed one, grown by extra[0] wide and extra[1] high when given. */
    public static Dimension resetPreferredSize(Component c, int... extra) {
        c.setPreferredSize(null);
        Dimension d = new Dimension(c.getPreferredSize());
        if (extra.length > 0) d.width += extra[0];
        if (extra.length > 1) d.height += extra[1];
        if (extra.length > 0) c.setPreferredSize(d);
        return d;
    }

    /** As resetPreferredSize; with fix, the size is also set as the minimum and maximum. */
    public static Dimension resetPreferredSize(Component c, boolean fix, int... extra) {
        Dimension d = resetPreferredSize(c, extra);
        if (fix) {
            c.setPreferredSize(d);
            c.setMinimumSize(d);
            c.setMaximumSize(d);
        }
        return d;
    }

    public static void setTransparent(JComponent... components) {
        for (JComponent c : components) {
            if (c == null) continue;
            c.setOpaque(false);
            if (c instanceof JScrollPane) {
                ((JScrollPane) c).getViewport().setOpaque(false);
            }
        }
    }

    public static JPanel createDummyPanel() {
        JPanel p = new JPanel();
        p.setOpaque(false);
        return p;
    }

    /** Gives all the components the largest preferred size among them (reset first when asked). */
    public static void harmonizeComponentPrefSizes(boolean reset, JComponent... components) {
        harmonize(reset, true, true, Arrays.asList(components));
    }

    public static void harmonizeComponentsHeights(boolean reset, boolean unused, Collection<? extends JComponent> components) {
        harmonize(reset, false, true, components);
    }

    public static void harmonizeComponentsWidths(boolean reset, boolean unused, Collection<? extends JComponent> components) {
        harmonize(reset, true, false, components);
    }

    private static void harmonize(boolean reset, boolean widths, boolean heights, Collection<? extends JComponent> components) {
        int w = 0, h = 0;
        for (JComponent c : components) {
            if (c == null) continue;
            if (reset) c.setPreferredSize(null);
            w = Math.max(w, c.getPreferredSize().width);
            h = Math.max(h, c.getPreferredSize().height);
        }
        for (JComponent c : components) {
            if (c == null) continue;
            Dimension d = c.getPreferredSize();
            c.setPreferredSize(new Dimension(widths ? w : d.width, heights ? h : d.height));
        }
    }

    /** Sets the chosen sizes of the component and answers the size. */
    public static Dimension updateComponentSizes(JComponent c, Dimension size, SizeType[] types) {
        for (SizeType t : types) {
            switch (t) {
                case Size: c.setSize(size); break;
                case Minimum: c.setMinimumSize(size); break;
                case Preferred: c.setPreferredSize(size); break;
                case Maximum: c.setMaximumSize(size); break;
            }
        }
        return size;
    }

    /** A header whose look and feel is not replaced on updateUI (when ignoreUI), so its set colours stay. */
    public static JTableHeader createIgnoreUITableHeader(JTable table, boolean followUI) {
        return new JTableHeader(table.getColumnModel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void updateUI() {
                if (followUI || getUI() == null) super.updateUI();
            }
        };
    }

    /** Sets each column's preferred width to its widest cell or header. */
    /** Packs the table's columns to their widest cell; answers the size the table needs with its header. */
    public static Dimension packTable(JTable table) {
        TableHelper.pack(table, TableHelper.PackPolicy.MAXWIDTH, 2, 0, false);
        Dimension d = new Dimension(table.getPreferredSize());
        if (table.getTableHeader() != null) d.height += table.getTableHeader().getPreferredSize().height;
        return d;
    }

    public static Window getWindowForComponent(Component c) {
        if (c == null) return null;
        return c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
    }

    /** True when the screen can show translucent windows. */
    public static boolean isTransparentColorSupported() {
        if (GraphicsEnvironment.isHeadless()) return false;
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
    }

    /** All components of the type inside the container (the container itself included). */
    public static <T> List<T> findAllComponentsByType(Component root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T> void collect(Component c, Class<T> type, List<T> out) {
        if (c == null) return;
        if (type.isInstance(c)) out.add(type.cast(c));
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) collect(child, type, out);
    }

    @SuppressWarnings("rawtypes")
    public static List<FontTypeAwareIconIf> findFontTypeAwareIconComponents(Component root) {
        return findAllComponentsByType(root, FontTypeAwareIconIf.class);
    }

    /** The first combo box in the component, or null. */
    @SuppressWarnings("rawtypes")
    public static JComboBox findCombo(Component root) {
        List<JComboBox> all = findAllComponentsByType(root, JComboBox.class);
        return all.isEmpty() ? null : all.get(0);
    }

    public static <T> void doActionOnComponents(Component root, Class<T> type, Consumer<? super T> action) {
        for (T t : findAllComponentsByType(root, type)) action.accept(t);
    }

    /** Packs the dialog; centres it on its owner unless keepLocation; grows it by extraWidth. */
    public static void packAndLocateDialog(JDialog dialog, boolean keepLocation, int extraWidth) {
        dialog.pack();
        if (extraWidth != 0) dialog.setSize(dialog.getWidth() + extraWidth, dialog.getHeight());
        if (!keepLocation) dialog.setLocationRelativeTo(dialog.getOwner());
    }
}
