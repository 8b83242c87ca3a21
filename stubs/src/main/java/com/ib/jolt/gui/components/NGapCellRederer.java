// Stand-in for the host's toolkit (com.ib.jolt): wraps a list cell renderer, adding gaps counted in N widths around each cell. Not the host's code.
package com.ib.jolt.gui.components;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class NGapCellRederer<T> implements ListCellRenderer<T> {
    private final ListCellRenderer<? super T> delegate;
    private final double horizontal, vertical;

    public NGapCellRederer(ListCellRenderer<? super T> delegate, double horizontal, double vertical) {
        this.delegate = delegate;
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean focus) {
        Component c = delegate.getListCellRendererComponent(list, value, index, selected, focus);
        if (c instanceof JComponent) {
            java.awt.Insets i = new DInsets(vertical / 2, horizontal / 2, vertical / 2, horizontal / 2).toInsets(list.getFont());
            ((JComponent) c).setBorder(BorderFactory.createEmptyBorder(i.top, i.left, i.bottom, i.right));
        }
        return c;
    }
}
