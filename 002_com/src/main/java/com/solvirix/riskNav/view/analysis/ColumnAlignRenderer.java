/*
 * Aligns the cells of a table tied to a SectorRenderHost by column and leaves the rest of the
 * rendering to DefaultTableCellRenderer.
 */
package com.solvirix.riskNav.view.analysis;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class ColumnAlignRenderer extends DefaultTableCellRenderer {
		final SectorRenderHost host;

		ColumnAlignRenderer(SectorRenderHost host) {
			this.host = host;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			String[] guard = StatsPanel.getGuard();

			// With the guard set, columns 0 and 2 are left-aligned and their component is returned
			// at once.
			if (guard != null) {
				if (column == 0 || column == 2) {
					setHorizontalAlignment(SwingConstants.LEFT);
					return super.getTableCellRendererComponent(table, value,
							isSelected, hasFocus, row, column);
				}
			}

			// Column 1 is right-aligned whatever the guard. Any other column keeps the alignment
			// this renderer instance was last given.
			if (column == 1) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
			return super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
		}
	}
