/*
 * Renders table cells on a white background, with the alignment and matte border chosen per row
 * and column and coloured with DialogFactory.borderColor. The superclass styling runs first.
 * Alignment and border are then applied on top, and the renderer itself is returned as the
 * component.
 */
package com.solvirix.riskNav.view.analysis;

import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.RowStyledCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

public class BorderedCellRenderer extends RowStyledCellRenderer {
	private static final int FIRST_ROW = 0;
	private static final int SECOND_ROW = 1;
	private static final Color BORDER_COLOR = DialogFactory.borderColor;

	public BorderedCellRenderer() {
		super();
		setBackground(Color.white);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		String[] guard = StatsPanel.getGuard();
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		int horizontalAlignment = column;

		// With the guard set, column 0 is left-aligned and the other columns right-aligned.
		// Otherwise the column index is used as the alignment value.
		if (guard != null) {
			horizontalAlignment = column == 0 ? SwingConstants.LEFT : SwingConstants.RIGHT;
		}

		setHorizontalAlignment(horizontalAlignment);
		MatteBorder border = null;

		// With the guard set, only row 1 gets a border: a one-pixel bottom line, with FIRST_ROW
		// supplying the zero insets. Every other row gets a null border.
		if (guard != null) {
			if (row == SECOND_ROW) {
				border = BorderFactory.createMatteBorder(FIRST_ROW, FIRST_ROW,
						1, FIRST_ROW, BORDER_COLOR);
			}
		} else {
			// Without the guard, the top inset equals the row index, plus a one-pixel left edge
			// and a one-pixel bottom edge. For example, row 2 gets a 2-pixel top edge.
			border = BorderFactory.createMatteBorder(row, 1, 1, 0,
					BORDER_COLOR);
		}
		setBorder(border);

		return this;
	}
}
