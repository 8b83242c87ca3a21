/*
 * Aligns the cells of a table tied to a SectorRenderHost through a chain of column checks,
 * returning DefaultTableCellRenderer's component as soon as a check matches. With the guard set,
 * column 0 is left-aligned and columns 1 to 3 right-aligned. Without it, only column 1 is set, to
 * right. Any column not matched keeps the alignment this renderer last had.
 */
package com.solvirix.riskNav.view.analysis;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class RowAlignRenderer extends DefaultTableCellRenderer {
		final SectorRenderHost host;

		RowAlignRenderer(SectorRenderHost host) {
			this.host = host;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			String[] guard = StatsPanel.getGuard();
			int currentColumn = column;

			if (guard != null) {
				if (currentColumn == 0) {
					setHorizontalAlignment(SwingConstants.LEFT);
					if (guard != null) {
						return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				} }
				currentColumn = column;
			}
			// expectedColumn advances 1, 2, 3 while the guard is set. Without the guard it stays
			// 1.
			int expectedColumn = 1;
			if (guard != null) {
				if (currentColumn == expectedColumn) {
					setHorizontalAlignment(SwingConstants.RIGHT);
					return super.getTableCellRendererComponent(table, value,
							isSelected, hasFocus, row, column);
				}
				currentColumn = column;
				expectedColumn = 2;
			}
			if (guard != null) {
				if (currentColumn == expectedColumn) {
					setHorizontalAlignment(SwingConstants.RIGHT);
					return super.getTableCellRendererComponent(table, value,
							isSelected, hasFocus, row, column);
				}
				currentColumn = column;
				expectedColumn = 3;
			}

			// The final check matches column 3 when the guard is set and column 1 when it is not.
			if (currentColumn == expectedColumn) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}
	}
