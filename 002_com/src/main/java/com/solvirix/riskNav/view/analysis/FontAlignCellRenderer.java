/*
 * Renders cells of a table tied to a CashTablePanel. It applies the RowStyledCellRenderer styling
 * first, then overrides alignment and font, and returns the renderer itself.
 */
package com.solvirix.riskNav.view.analysis;

import com.solvirix.riskNav.util.RowStyledCellRenderer;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.account.CashTablePanel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class FontAlignCellRenderer extends RowStyledCellRenderer {
		final CashTablePanel panel;

		public FontAlignCellRenderer(CashTablePanel panel) {
			this.panel = panel;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			String[] guard = StatsPanel.getGuard();
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			int horizontalAlignment = column;

			// With the guard set, column 0 is left-aligned and the rest right-aligned. Otherwise
			// the column index is passed as the alignment value.
			if (guard != null) {
				horizontalAlignment = column == 0 ? SwingConstants.LEFT : SwingConstants.RIGHT;
			}
			setHorizontalAlignment(horizontalAlignment);
			// Row 0 is drawn in MenuItemFactory's bold font and every later row in its plain font,
			// which sets the first row apart.
			setFont(row == 0 ? MenuItemFactory.boldFont.getFont() : MenuItemFactory.plainFont.getFont());
			return this;
		}
	}
