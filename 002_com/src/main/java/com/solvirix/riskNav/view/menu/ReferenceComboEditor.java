/*
 * Combo box editor whose text field takes its left indent and background from suppliers that are
 * read lazily. The indent is applied as an empty border each time the editor component is fetched.
 * SymbolTextFieldUI, installed on the field, reads the color and indent back through the static
 * accessors while painting. setItem shows contract options unflagged and blanks options without a
 * contract.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.Color;
import java.awt.Component;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import com.solvirix.pivot.view.LayoutConstants;

/**
 * Custom editor for reference contract dialog; the color supplier provides the text field background.
 */
class ReferenceComboEditor extends BasicComboBoxEditor
{
	private final Supplier<Color> colorSupplier;
	private final Supplier<Integer> indentSupplier;

	public ReferenceComboEditor(Supplier<Integer> indentSupplier, Supplier<Color> colorSupplier)
	{
		this.indentSupplier = indentSupplier;
		this.colorSupplier = colorSupplier;
	}

	@Override
	public Component getEditorComponent()
	{
		JComponent component = ((JComponent) super.getEditorComponent());
		// The border is rebuilt on every call, so a new value from the indent supplier takes
		// effect the next time the combo fetches its editor.
		component.setBorder(new EmptyBorder(0, indentSupplier.get(), 0, 0));
		return component;
	}

	@Override
	protected JTextField createEditorComponent()
	{
		// The base editor's constructor calls this before this class's supplier fields are
		// assigned, so the UI and listener get the editor and read its suppliers later.
		JTextField jTextField = super.createEditorComponent();
		jTextField.setUI(new SymbolTextFieldUI(this, jTextField));
		jTextField.addMouseListener(new ItemClearAdapter(this));
		jTextField.setFont(LayoutConstants.textComponent.getFont());
		return jTextField;
	}

	@Override
	public void setItem(Object item)
	{
		if (item instanceof ReferenceContractOption)
		{
			// An option without a contract leaves the field empty, so the placeholder can be
			// painted; otherwise the copy from asFlagged(false) is shown.
			super.setItem(((ReferenceContractOption) item).hasContract() ? ((ReferenceContractOption) item).asFlagged(false) : null);
		}
		else
		{
			super.setItem(item);
		}
	}

	static Supplier<Color> getColorSupplier(ReferenceComboEditor editor)
	{
		return editor.colorSupplier;
	}

	static Supplier<Integer> getIndentSupplier(ReferenceComboEditor editor)
	{
		return editor.indentSupplier;
	}
}
