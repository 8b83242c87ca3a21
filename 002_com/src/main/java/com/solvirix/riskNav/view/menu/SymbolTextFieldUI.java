/*
 * Paints the combo editor's text field. Before the normal paint it sets the background from the
 * editor's color supplier. Afterwards, when the field is empty, it draws the translated symbol
 * placeholder in grey at the editor's indent.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicTextFieldUI;

import ji18n.RiskNavLanguage;

/**
 * Custom user interface for text field in editor component
 */
class SymbolTextFieldUI extends BasicTextFieldUI
{
	final ReferenceComboEditor editor;
	final JTextField field;

	/**
	 * Constructor
	 *
	 * @param editor instance of the {@link ReferenceComboEditor}
	 * @param field  instance of the {@link JTextField}
	 */
	SymbolTextFieldUI(ReferenceComboEditor editor, JTextField field)
	{
		this.editor = editor;
		this.field = field;
	}

	@Override
	protected void paintSafely(Graphics g)
	{
		// The color is set before super paints, so the current value is used in this same pass.
		field.setBackground(ReferenceComboEditor.getColorSupplier(editor).get());
		super.paintSafely(g);

		// A null here means the field has text, so no placeholder is drawn.
		String text = field.getText() != null && field.getText().length() != 0 ? null
				: RiskNavLanguage.getInstance().translate("Pivot.symbol");
		if (text != null)
		{
			g.setColor(RiskNavConstants.colorGrey153b);
			Font font = field.getFont();
			FontRenderContext frc = g.getFontMetrics().getFontRenderContext();
			Rectangle2D bounds = font.getStringBounds(text, frc);
			// The height of the string's bounds serves as the baseline y, so the placeholder sits
			// about one text height below the top edge.
			int h = bounds.getBounds().height;
			g.drawString(text, ReferenceComboEditor.getIndentSupplier(editor).get(), h);
		}
	}
}
