// Stand-in for the host's toolkit (com.ib.jolt): creates a dialog on first use and shows it again later. Not the host's code.
package com.ib.jolt.gui.components;

import java.util.function.Supplier;

public class DialogController<C extends BasicDialogContent<C>> implements com.ib.jolt.util.Destroyable {
    private final Supplier<? extends BasicDialog<C>> factory;
    private BasicDialog<C> dialog;
    private boolean resetable;

    public DialogController(Supplier<? extends BasicDialog<C>> factory) {
        this.factory = factory;
    }

    /** Makes each closing drop the dialog, so the next showing creates a new one. */
    public DialogController<C> resetable() {
        this.resetable = true;
        return this;
    }

    public BasicDialog<C> getDialog() {
        if (dialog == null) dialog = factory.get();
        return dialog;
    }

    public void showDialog() {
        BasicDialog<C> d = getDialog();
        if (resetable) {
            d.addComponentListener(new java.awt.event.ComponentAdapter() {
                @Override
                public void componentHidden(java.awt.event.ComponentEvent e) {
                    if (dialog == d) {
                        dialog = null;
                        d.dispose();
                    }
                }
            });
        }
        d.setVisible(true);
        d.toFront();
    }

    public void closeDialog() {
        if (dialog != null) dialog.setVisible(false);
    }

    /** Drops the dialog, so the next showing creates it again with fresh content. */
    public void reset() {
        dispose();
    }

    @Override
    public void destroy() {
        dispose();
    }

    public void dispose() {
        if (dialog != null) dialog.dispose();
        dialog = null;
    }
}
