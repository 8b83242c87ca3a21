/*
 * Renders the type column by turning each ScenarioType into its short caption, and colours dark
 * red the rows whose scenario key is in the owner's changed-type set.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import riskfeed.api.ScenarioScalar.ScenarioType;

/** a renderer for the cells in the Type column, shows the rows whose type was changed 
 * in the highlight color
 */

class TypeCellRenderer extends DefaultTableCellRenderer
{
	TypeCellRenderer(OsaColumnModel outerClass) 
	{
		owner = outerClass;
	}
	final OsaColumnModel owner;
	/**
	 * Taken at construction so that rows without a change get the original colour back on the
	 * reused label.
	 */
	private Color defaultForeground = getForeground();

	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		JLabel c = (JLabel) super.getTableCellRendererComponent(
				table, RiskNavConstants.getScenarioTypeShortCaption((ScenarioType) value), isSelected, hasFocus, row, column);

		// The view row indexes the scenario list directly.
		if (OsaColumnModel.getChangedTypeRows(owner).contains(OsaColumnModel.getScenarios(owner).get(row)))
			c.setForeground(RiskNavConstants.colorDarkRed);
		else 
			c.setForeground(defaultForeground);

		return c;
	}

}
