/*
 * Renders cells of the position insert table with a background chosen by whether the panel's model
 * calls the column selectable: green-alt if so, off-white with a one-pixel right border in the
 * grid colour otherwise.
 */
package com.solvirix.riskNav.util;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

class HighlightCellRenderer extends DefaultTableCellRenderer {
	final PositionInsertPanel panel;

	/**
	 * Constructs a HighlightCellRenderer.
	 * 
	 */
	HighlightCellRenderer(PositionInsertPanel pos) {
		super();
		this.panel = pos;

		// Opaque, so the background chosen per cell is actually painted.
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);

		// Text and selection state come from the superclass call above; only the background and
		// border are changed here.
		boolean selectable = PositionInsertPanel.getModel(panel).isSelectable(column);

		setBackground(selectable ? RiskNavConstants.greenAltColor
				: RiskNavConstants.offWhiteColor);

		// Selectable cells keep the border the superclass set during this call.
		if (!selectable) {
			setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Table.gridColor"))); 
		}

		return this;
	}
}
