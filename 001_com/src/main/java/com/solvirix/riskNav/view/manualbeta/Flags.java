package com.solvirix.riskNav.view.manualbeta;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Listener of the manual beta cell editor: a stopped edit takes the typed text into the field's
 * value and sends it to the editor's value listener; a cancelled edit sends nothing.
 */
class Flags implements CellEditorListener {
    final ManualBetaCellEditor editor;
    final JFormattedTextField field;

    Flags(ManualBetaCellEditor editor, JFormattedTextField field) {
        this.editor = editor;
        this.field = field;
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        try {
            field.commitEdit();
        } catch (ParseException ex) {
            // Text that is no number leaves the last value, which commitValue reads.
        }
        ManualBetaCellEditor.commitValueOf(editor);
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
    }
}
