// Stand-in for the host's toolkit (com.ib.jolt): a typed list cell renderer drawing through a wrapped label
// renderer. Not the host's code.
package com.ib.jolt.gui;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class JLabelListCellRenderer<T, R extends JLabel & ListCellRenderer<Object>> extends GenericListCellRenderer<T, R> {

    public JLabelListCellRenderer(R delegate) {
        super(delegate);
    }

    /** A renderer showing, for each value, the text the function gives. */
    public static <T> JLabelListCellRenderer<T, DefaultListCellRenderer> createDefaultListCellRenderer(Function<? super T, String> text) {
        return new JLabelListCellRenderer<T, DefaultListCellRenderer>(new DefaultListCellRenderer()) {
            @Override
            public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean focus) {
                super.getListCellRendererComponent(list, value, index, selected, focus);
                getDelegateComponent().setText(text.apply(value));
                return getDelegateComponent();
            }
        };
    }
}
