/*
 * Serves a fixed 3-by-3 table whose cells and column names all come from static VarSummaryPanel
 * accessors. Column 0 holds the row labels, column 1 the per-row values computed from the panel,
 * and column 2 the summary values.
 */
package com.solvirix.riskNav.view.analysis;

import com.solvirix.riskNav.view.account.VarSummaryPanel;

import javax.swing.table.AbstractTableModel;

public class InfoTableModel extends AbstractTableModel {
		final VarSummaryPanel panel;

		public InfoTableModel(VarSummaryPanel panel) {
			this.panel = panel;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			String result = null;
			String[] guard = StatsPanel.getGuard();

			// Case 1 has no break. A row outside 0..2 therefore falls into case 2's switch,
			// matches nothing, and ends at the null result. Any column beyond 2 also yields null.
			switch (columnIndex) {
			case 0:
				return VarSummaryPanel.getRowLabels()[rowIndex];
			case 1:
				switch (rowIndex) {
				case 0:
					return VarSummaryPanel.getValueRow0(panel);
				case 1:
					return VarSummaryPanel.getValueRow1(panel);
				case 2:
					return VarSummaryPanel.getValueRow2(panel);
					}
			case 2:
				switch (rowIndex) {
				case 0:
					return VarSummaryPanel.getSummaryRow0();
				case 1:
					return VarSummaryPanel.getSummaryRow1(panel);
				case 2:
					return VarSummaryPanel.getSummaryRow2(panel);
				}
			}
			return result;
		}

		@Override
		public int getRowCount() {
			// The row count is fixed at 3, matching the three row cases handled in getValueAt.
			return 3;
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int column) {
			return VarSummaryPanel.getColumnNames()[column];
		}
	}
