/*
 * Opaque table cell renderer that colours each cell by whether the table model marks its row
 * excluded, with separate colour pairs for striped and unstriped tables. Cells in rows that are
 * not excluded also get a one-pixel right border in DialogFactory.borderColor.
 */
package com.solvirix.riskNav.util;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class StripedCellRenderer extends DefaultTableCellRenderer
{
	final TableHolder m_this;
	final boolean m_striped;
	
	StripedCellRenderer(TableHolder tableHolder, boolean striped)
	{
		m_this = tableHolder;
		m_striped = striped;
		// Without opacity, Swing would not fill the cell with the background colour set below.
		setOpaque(true);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocussed, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocussed, row, column);
		
		// The exclusion check is passed the row index, so the colour follows the
		// row.
		boolean isExcluded = TableHolder.tableModelOf(m_this).isRowExcluded(row);
		if(isExcluded)
		{
			setBackground(m_striped ? RiskNavConstants.colorGreenAlt : RiskNavConstants.colorGrey179);
			// Excluded rows return here before the border is set, so they keep whatever border the
			// superclass call gave them.
			return this;
		}
		else
		{
			setBackground(m_striped ? RiskNavConstants.colorGrey238 : RiskNavConstants.colorGrey204);
		}
		setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, DialogFactory.borderColor));
		
		return this;
	}
}
