/*
 * Table cell renderer that left-aligns each cell and applies the shared row styling from
 * DialogFactory.styleRow.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.util.DialogFactory;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class LeftAlignedRenderer extends DefaultTableCellRenderer
{
	private final OsaColumnModel owner;


	LeftAlignedRenderer(OsaColumnModel owner)
	{
		this.owner = owner;
	}


	@Override
	public Component getTableCellRendererComponent(JTable jTable, Object paramObject, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The superclass returns this renderer itself, which is a JLabel, so the cast holds.
		JLabel comp = (JLabel)super.getTableCellRendererComponent(jTable, paramObject, isSelected, hasFocus, row, column);
		// 2 is SwingConstants.LEFT.
		comp.setHorizontalAlignment(2);
		DialogFactory.styleRow(comp, row);

		return
			comp;
	}
}
