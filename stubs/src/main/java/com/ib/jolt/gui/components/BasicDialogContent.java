// Stand-in for the host's toolkit (com.ib.jolt): the content panel of a host dialog; it knows the dialog showing it. Not the host's code.
package com.ib.jolt.gui.components;

import java.awt.LayoutManager;

import com.ib.jolt.gui.fonts.FontTypeIf;

public abstract class BasicDialogContent<C extends BasicDialogContent<C>> extends FontTypePanel {
    private BasicDialog<C> dialog;

    protected BasicDialogContent(FontTypeIf fontType) {
        super(fontType);
    }

    protected BasicDialogContent(FontTypeIf fontType, LayoutManager layout) {
        super(fontType, layout);
    }

    public BasicDialog<C> getDialog() {
        return dialog;
    }

    /** The OK / Cancel button row of the dialog showing this content; null while not in a dialog. */
    public MappedButtonPanel getButtonPanel() {
        return dialog == null ? null : dialog.getButtonPanel();
    }

    void setDialog(BasicDialog<C> dialog) {
        this.dialog = dialog;
    }

    /** Called when the user presses OK; answer false to keep the dialog open. */
    public boolean onOK() {
        return true;
    }

    /** Called when the user cancels. */
    public void onCancel() {
    }
}
