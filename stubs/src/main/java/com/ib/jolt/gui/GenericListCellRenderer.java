// Stand-in for the host's toolkit (com.ib.jolt): a typed list cell renderer drawing through a wrapped renderer
// component. Not the host's code.
package com.ib.jolt.gui;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class GenericListCellRenderer<T, R extends Component & ListCellRenderer<Object>> implements ListCellRenderer<T> {
    private final R delegate;

    public GenericListCellRenderer(R delegate) {
        this.delegate = delegate;
    }

    /** The wrapped renderer, which is also the component it draws with. */
    public R getDelegateComponent() {
        return delegate;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean focus) {
        return delegate.getListCellRendererComponent((JList<Object>) list, value, index, selected, focus);
    }
}
