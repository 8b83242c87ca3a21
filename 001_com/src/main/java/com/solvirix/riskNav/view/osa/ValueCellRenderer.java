/*
 * Renders the value column left-aligned, in dark red for rows whose scenario key is in the owner's
 * changed-value set, which ScenarioTableModel.setValueAt fills.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/** a renderer for the cells in the value column, shows the rows whose value was changed 
 * in the highlight color
 */

class ValueCellRenderer extends DefaultTableCellRenderer 
{
	ValueCellRenderer(OsaColumnModel outerClass) 
	{
		owner = outerClass;
	}
	final OsaColumnModel owner;
	/**
	 * Kept from construction so that the reused label returns to its normal colour for unchanged
	 * rows.
	 */
	private Color defaultForeground = getForeground();
	
	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{	
		JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Set on every call, overriding the renderer's default alignment.
		c.setHorizontalAlignment(SwingConstants.LEFT);


		if (OsaColumnModel.getChangedValueRows(owner).contains(OsaColumnModel.getScenarios(owner).get(row)))
			c.setForeground(RiskNavConstants.colorDarkRed);
		else 
			c.setForeground(defaultForeground);

		return c;
	}

}
