/*
 * Aligns the cells of a table tied to an OpaquePositionsPanel after DefaultTableCellRenderer has
 * filled in the value and colours, and returns the renderer itself.
 */
package com.solvirix.riskNav.view.analysis;

import com.solvirix.riskNav.view.account.OpaquePositionsPanel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ThreeWayAlignRenderer extends DefaultTableCellRenderer {
		final OpaquePositionsPanel panel;

		public ThreeWayAlignRenderer(OpaquePositionsPanel panel) {
			this.panel = panel;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			String[] guard = StatsPanel.getGuard();
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// With the guard set, column 0 is left-aligned, column 1 centred, and every other
			// column right-aligned.
			if (guard != null) {
				if (column == 0) {
					setHorizontalAlignment(SwingConstants.LEFT);
					if (guard != null) {
				    return this;
				} }
			}
			// Without the guard, column 1 is centred but does not return here. It falls through to
			// the final call, so every column ends up right-aligned.
			if (column == 1) {
				setHorizontalAlignment(SwingConstants.CENTER);
				if (guard != null) {
					return this;
				}
			}
			setHorizontalAlignment(SwingConstants.RIGHT);
			return this;
		}
	}
