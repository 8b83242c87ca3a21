/*
 * When the table's selection lands on row 0 and no edit is running, it starts editing cell (0,0)
 * and gives keyboard focus to the panel's editor field.
 */
package com.solvirix.riskNav.util;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionFocusListener implements ListSelectionListener {
    final PositionInsertPanel owner;

    SelectionFocusListener(PositionInsertPanel owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent lse) {
        if (PositionInsertPanel.getTable(owner).getSelectedRow() != 0)
            return;

        boolean isEditing = PositionInsertPanel.getTable(owner).isEditing();
        // Skipping during an edit keeps selection events from restarting an edit that is already
        // in progress.
        if (isEditing)
            return;

        PositionInsertPanel.getTable(owner).editCellAt(0, 0);

        PositionInsertPanel.getEditorField(owner).grabFocus();
    }
}
