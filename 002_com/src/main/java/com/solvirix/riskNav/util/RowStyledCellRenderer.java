package com.solvirix.riskNav.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Default table renderer that styles each cell according to its row.
 */
public class RowStyledCellRenderer extends DefaultTableCellRenderer
{

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The super call sets the text and selection colours first, so styleRow must come after it
		// or its styling would be overwritten.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		DialogFactory.styleRow(this, row);
		return this;
	}

}
