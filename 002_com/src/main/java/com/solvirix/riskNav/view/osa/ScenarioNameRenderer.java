/*
 * Renders the scenario name column left-aligned with shared row styling, painting rows listed in
 * Guard.changedRows dark red and restoring the saved foreground otherwise.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.DialogFactory;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class ScenarioNameRenderer extends DefaultTableCellRenderer
{
	/**
	 * Saved at construction; one renderer paints every cell, so unchanged rows need this reset
	 * after a red one.
	 */
	private Color color = getForeground();
	private final Guard owner;


	ScenarioNameRenderer(Guard owner)
	{
		this.owner = owner;
	}


	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String[] flags = Guard.flags();
		label.setHorizontalAlignment(2);
		DialogFactory.styleRow(label, row);
		// Without flags lbl stays this renderer, the same object super returned, so the reset
		// reaches the label either way.
		JLabel lbl = this;

		if (flags != null)
		{
			if (Guard.changedRows(owner).contains(Guard.rows(owner).get(row)))
			{
				label.setForeground(RiskNavConstants.colorDarkRed);

				return
					label;
			}

			lbl = label;
		}

		lbl.setForeground(color);

		return
			label;
	}
}
