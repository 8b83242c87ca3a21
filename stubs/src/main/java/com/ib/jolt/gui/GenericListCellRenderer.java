// Stand-in for the host's toolkit (com.ib.jolt): a list cell renderer that hands typed values to a wrapped renderer. Not the host's code.
package com.ib.jolt.gui;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public abstract class GenericListCellRenderer<T, R extends ListCellRenderer<Object>> implements ListCellRenderer<T> {
    protected final R delegate;

    protected GenericListCellRenderer(R delegate) {
        this.delegate = delegate;
    }

    public R getDelegate() {
        return delegate;
    }

    /** Lets subclasses change the component the wrapped renderer made for the value. */
    protected Component customize(Component c, JList<? extends T> list, T value, int index, boolean selected, boolean focus) {
        return c;
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean focus) {
        @SuppressWarnings("unchecked")
        JList<Object> l = (JList<Object>) list;
        return customize(delegate.getListCellRendererComponent(l, value, index, selected, focus), list, value, index, selected, focus);
    }
}
