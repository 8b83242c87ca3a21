package com.solvirix.riskNav;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** Focus listener that notifies its {@link ContractCellEditor.CellEditorDelegate} on the first
 * focus gain, then detaches itself from the delegate's field. */
class OneShotFocusListener extends FocusAdapter {
    final ContractCellEditor.CellEditorDelegate owner;
    /** @param owner The delegate to notify when focus is gained. */
    OneShotFocusListener(ContractCellEditor.CellEditorDelegate owner) {
        this.owner = owner;
    }
    /** {@inheritDoc} Triggers the refresh, then detaches itself. */
    @Override public void focusGained(FocusEvent e) {
        // The refresh runs before the listener detaches, so it fires exactly once per
        // installation, on the first focus gain.
        ContractCellEditor.CellEditorDelegate.triggerRefresh(owner);
        // Removing itself here means later focus gains on the field no longer trigger a refresh.
        owner.field.removeFocusListener(this);
    }
}
