/*
 * Text-field cell editor that starts on a single click and lets other code select all of the
 * editor's text.
 */
package com.solvirix.riskNav.view.osa;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Editor for the cells.
 */
class TextFieldCellEditor extends DefaultCellEditor {

	public TextFieldCellEditor(final JTextField textPane) {
		super(textPane);
		// Overrides DefaultCellEditor's default of two clicks for text fields.
		setClickCountToStart(1);
		// The focus listener is given this editor, not the field.
		textPane.addFocusListener(new PanelFocusRefreshListener(this));
	}

	private void selectEditorText() {
		if (editorComponent instanceof JTextComponent) {
			((JTextComponent) editorComponent).selectAll();
		}
	}

	/**
	 * Static entry point so code in this package can reach the private selection method.
	 */
	static void selectEditorTextOf(final TextFieldCellEditor editor) {
		editor.selectEditorText();
	}
}
