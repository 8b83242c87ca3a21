// Stand-in for the host's toolkit (com.ib.jolt): font measuring and applying helpers. Not the host's code.
package com.ib.jolt.gui.fonts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.MenuElement;

public final class FontTools {

    private static final BufferedImage SCRATCH = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    private FontTools() {
    }

    static FontMetrics metrics(Font font) {
        return SCRATCH.getGraphics().getFontMetrics(font);
    }

    static int getHeight(Font font) {
        return metrics(font).getHeight();
    }

    /** The width of the letter N in the font, the unit of the host's gaps. */
    public static int getNWidth(Font font) {
        return metrics(font).charWidth('N');
    }

    /** Scales a reference size by pointSize / baseSize. */
    public static int getSizeWithRatio(int baseSize, int pointSize, int reference) {
        return baseSize <= 0 ? reference : Math.round(reference * (float) pointSize / baseSize);
    }

    public static int getSizeWithRatio(FontTypeIf base, int pointSize, int reference) {
        return getSizeWithRatio(base.getFontSize(), pointSize, reference);
    }

    public static String wrapWithHtmlFontSize(String text, int htmlSize) {
        return HtmlTools.wrapWithHtmlFontSize(text, htmlSize);
    }

    public static void updateFont(FontTypeIf type, Component c) {
        if (c != null) c.setFont(type.getFont());
    }

    public static void updateFontOnMenuItems(JPopupMenu menu, Font font) {
        if (menu == null) return;
        menu.setFont(font);
        for (MenuElement e : menu.getSubElements()) {
            Component c = e.getComponent();
            c.setFont(font);
            if (c instanceof javax.swing.JMenu) updateFontOnMenuItems(((javax.swing.JMenu) c).getPopupMenu(), font);
        }
    }

    /** Sets the font on the container and all it holds; the types given in skip (if any) are left alone. */
    public static void updateFontOnComponents(Container root, Font font, Class<?>[] skip, Object unused) {
        if (root == null) return;
        if (skip != null) for (Class<?> k : skip) if (k.isInstance(root)) return;
        root.setFont(font);
        for (Component c : root.getComponents()) {
            if (c instanceof Container) updateFontOnComponents((Container) c, font, skip, unused);
            else c.setFont(font);
        }
    }

    /** The size that shows the widest item of the model in the font, at least minWidth wide. */
    public static Dimension calculateComboOrListSize(FontTypeIf type, int minWidth, ListModel<?> model) {
        FontMetrics fm = metrics(type.getFont());
        int w = minWidth;
        for (int i = 0; i < model.getSize(); i++) w = Math.max(w, fm.stringWidth(String.valueOf(model.getElementAt(i))));
        return new Dimension(w + 2 * fm.charWidth('N'), fm.getHeight() + 4);
    }

    /** The size the renderer needs for the widest item; fixed sides keep the current size. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Dimension calculateComboSize(ListModel<?> model, ListCellRenderer renderer, Dimension current, Font font,
            boolean fixedWidth, boolean fixedHeight) {
        JList list = new JList();
        list.setFont(font);
        int w = 0, h = 0;
        for (int i = 0; i < model.getSize(); i++) {
            Component c = renderer.getListCellRendererComponent(list, model.getElementAt(i), i, false, false);
            c.setFont(font);
            Dimension d = c.getPreferredSize();
            w = Math.max(w, d.width);
            h = Math.max(h, d.height);
        }
        if (h == 0) h = getHeight(font);
        return updateNewDimension(current, new Dimension(w + 2 * getNWidth(font) + h, h + 4), fixedWidth, fixedHeight);
    }

    public static Dimension updateNewDimension(Dimension current, Dimension wanted, boolean fixedWidth, boolean fixedHeight) {
        if (current == null) return wanted;
        return new Dimension(fixedWidth ? current.width : wanted.width, fixedHeight ? current.height : wanted.height);
    }


}
