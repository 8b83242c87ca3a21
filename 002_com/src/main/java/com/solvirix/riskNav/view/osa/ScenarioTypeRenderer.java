/*
 * Renders the scenario type column as its caption from RiskNavConstants with shared row styling,
 * painting rows listed in Guard.typeChanges dark red and restoring the saved foreground otherwise.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.DialogFactory;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import riskfeed.api.ScenarioScalar;
import riskfeed.api.ScenarioScalar.ScenarioType;

class ScenarioTypeRenderer extends DefaultTableCellRenderer
{
	/**
	 * Saved at construction; the shared renderer instance would otherwise keep dark red on later
	 * unchanged rows.
	 */
	private Color color = getForeground();
	private final Guard owner;


	ScenarioTypeRenderer(Guard owner)
	{
		this.owner = owner;
	}


	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The value is turned into its caption before super, so the label shows text; a value that
		// is not a ScenarioType makes the cast throw.
		JLabel label = (JLabel)super.getTableCellRendererComponent(table, RiskNavConstants.getScenarioTypeCaption((ScenarioScalar.ScenarioType)value), isSelected, hasFocus, row, column);
		String[] flags = Guard.flags();

		DialogFactory.styleRow(label, row);
		// Without flags lbl stays this, the same object as label, so the color reset applies
		// either way.
		JLabel lbl = this;

		if (flags != null)
		{
			if (Guard.typeChanges(owner).contains(Guard.rows(owner).get(row)))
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
