package com.solvirix.riskNav.view.analysis;

import javax.swing.table.DefaultTableModel;

/**
 * A table model whose cells can never be edited.
 */
class ReadOnlyTableModel extends DefaultTableModel {
		final OptionPanel panel;

		ReadOnlyTableModel(OptionPanel panel, Object[][] data, Object[] columnNames) {
			super(data, columnNames);
			this.panel = panel;
		}

		@Override public boolean isCellEditable(int row, int column) {
			return false;
		}
	}
