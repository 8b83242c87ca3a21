/*
 * Text-field cell editor that starts editing on a single click. It registers a focus listener on
 * the field, and selectAllText gives package code a way to select the editor's whole text.
 */
package com.solvirix.riskNav.view.osa;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

class SelectAllCellEditor extends DefaultCellEditor
{
	public SelectAllCellEditor(JTextField textField)
	{
		super(textField);
		setClickCountToStart(1);
		textField.addFocusListener(new ScenarioFieldFocusListener(this));
	}

	private void selectEditorText()
	{
		// The check guards the cast, because editorComponent is typed only as a JComponent.
		if(editorComponent instanceof JTextComponent)
			((JTextComponent)editorComponent).selectAll();
	}

	static void selectAllText(SelectAllCellEditor editor)
	{
		editor.selectEditorText();
	}
}
