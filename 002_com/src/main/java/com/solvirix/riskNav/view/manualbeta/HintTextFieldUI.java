package com.solvirix.riskNav.view.manualbeta;

import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Graphics;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * Text field UI that draws the pivot symbol as a prompt while the field is empty.
 */
class HintTextFieldUI extends BasicTextFieldUI {

	final JTextField textField;
	final BetaPivotTable table;
	
	HintTextFieldUI(BetaPivotTable table, JTextField textField) {
		super();
		this.table = table;
		this.textField = textField;
	}
	@Override
	protected void paintSafely(Graphics g) {
		super.paintSafely(g);

		// The prompt is drawn after normal painting, only while the field is empty.
		if (textField.getText() == null || textField.getText().length() == 0){
			g.setColor(RiskNavConstants.colorGrey153b);
			// The baseline is placed at 80 % of the table row height, so it follows the table font
			// size.
			g.drawString(BetaPivotTable.getPivotSymbol(), 2,(int) (0.8 * table.getRowHeight()));
		}
	}
};
