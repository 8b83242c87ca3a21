// Stand-in for the host's toolkit (com.ib.jolt): a list cell renderer that sets the label text of a wrapped label renderer. Not the host's code.
package com.ib.jolt.gui;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public abstract class JLabelListCellRenderer<T, R extends ListCellRenderer<Object>> implements ListCellRenderer<T> {
    protected final R delegate;

    protected JLabelListCellRenderer(R delegate) {
        this.delegate = delegate;
    }

    /** A renderer showing the text the function gives for each value. */
    public static <T> JLabelListCellRenderer<T, DefaultListCellRenderer> createDefaultListCellRenderer(Function<? super T, String> text) {
        return new JLabelListCellRenderer<T, DefaultListCellRenderer>(new DefaultListCellRenderer()) {
            @Override
            protected void customize(JLabel label, JList<? extends T> list, T value, int index, boolean selected, boolean focus) {
                label.setText(text.apply(value));
            }
        };
    }

    /** Sets up the label for the value. */
    protected abstract void customize(JLabel label, JList<? extends T> list, T value, int index, boolean selected, boolean focus);

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean focus) {
        @SuppressWarnings("unchecked")
        JList<Object> l = (JList<Object>) list;
        Component c = delegate.getListCellRendererComponent(l, value, index, selected, focus);
        if (c instanceof JLabel) customize((JLabel) c, list, value, index, selected, focus);
        return c;
    }
}
