/*
 * Renders table cells so that non-NaN Double values show as formatted numbers followed by the base
 * currency of the fee content's portfolio, and other values as their string form. The first two
 * columns are left-aligned and the rest right-aligned, and the row height is fitted both before
 * and after the text is set.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import riskenv.ia.FormatToolsIf;

@SuppressWarnings("serial")
class FormattedCellRenderer extends DefaultTableCellRenderer {

final ChargedExposureFeeContent content;

FormattedCellRenderer(
		ChargedExposureFeeContent feeContent) {
	this.content = feeContent;
}

@Override
public Component getTableCellRendererComponent(JTable table, Object value, 
		boolean isSelected, boolean hasFocus, int row, int column) {

	DialogFactory.fitRowHeight(this, row);
	String x = value != null ? value.toString() : "";
	// The superclass call applies colours and selection state; for Double values the text it sets
	// is replaced below.
	super.getTableCellRendererComponent(table, x, isSelected, hasFocus, row, column);
	
	if (value instanceof Double) {
		Double dd = (Double ) value;
		FormatToolsIf formatTools = Messages.getFormatTools();
		if (dd.isNaN()) {
			setText("NaN");
		} else {
			// Without format tools, a grouping pattern with up to two fraction digits is used, so
			// 1234.567 becomes "1,234.57".
			final String valText = formatTools == null ? 
					new DecimalFormat("#,##0.##").format(dd) :

					formatTools.getNumberFormat().format(dd);
					String valWithCcyText = valText;

			Currency baseCcy = ChargedExposureFeeContent.getPortfolio(content) == null ? null : ChargedExposureFeeContent.getPortfolio(content).getBaseCurrency();
			if (baseCcy != null) {
				valWithCcyText += " " + baseCcy;
			}
			setText(valWithCcyText);
		}
	} else if (value != null) {
		setText(value.toString());
	}

	setHorizontalAlignment(column < 2 ? SwingConstants.LEFT : SwingConstants.RIGHT);
	
	DialogFactory.fitRowHeight(this, row);
	return this;
}

}
