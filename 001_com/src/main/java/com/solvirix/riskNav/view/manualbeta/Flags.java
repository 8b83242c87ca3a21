package com.solvirix.riskNav.view.manualbeta;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Listener of the manual beta cell editor: a stopped edit takes the typed text into the field's
 * value and sends it to the editor's value listener (text that is no number sends nothing); a cancelled edit sends nothing.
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
            // Parses the typed text into the field's value. commitValueOf must come after this, so
            // that it reads the newly committed value.
            field.commitEdit();
        } catch (ParseException ex) {
            return; // text that is no number is refused (the table model shows the stored beta again)
        }
        // Reached only after a successful commit.
        ManualBetaCellEditor.commitValueOf(editor);
    }

    /**
     * Nothing to undo: a cancelled edit never committed the text.
     */
    @Override
    public void editingCanceled(ChangeEvent e) {
    }
}
