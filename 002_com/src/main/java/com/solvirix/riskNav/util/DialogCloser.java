/*
 * Runnable that disposes the holder's dialog, skipping disposal when the dialog is not visible.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.gui.components.BasicDialog;

/**
 * Work to close dialog
 *
 */
class DialogCloser implements Runnable {
    final DialogHolder holder;

    DialogCloser(DialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // The dialog is read from the holder when the task runs, not at construction.
        BasicDialog dialog = holder.getDialog();
        if (dialog.isVisible()) {
            holder.getDialog().dispose();
        }
    }
}
