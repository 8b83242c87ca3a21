/*
 * Sets each cell's horizontal alignment for a table tied to a VarSummaryPanel, then hands the
 * remaining styling to RowStyledCellRenderer.
 */
package com.solvirix.riskNav.view.analysis;

import com.solvirix.riskNav.util.RowStyledCellRenderer;
import com.solvirix.riskNav.view.account.VarSummaryPanel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class AlignCellRenderer extends RowStyledCellRenderer {
		final VarSummaryPanel panel;

		public AlignCellRenderer(VarSummaryPanel panel) {
			this.panel = panel;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			String[] guard = StatsPanel.getGuard();
			int horizontalAlignment = column;

			// When StatsPanel.getGuard() is non-null, column 0 is left-aligned and every other
			// column right-aligned. When it is null, the column index itself is passed to
			// setHorizontalAlignment.
			if (guard != null) {
				horizontalAlignment = column == 0 ? SwingConstants.LEFT : SwingConstants.RIGHT;
			}
			setHorizontalAlignment(horizontalAlignment);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
