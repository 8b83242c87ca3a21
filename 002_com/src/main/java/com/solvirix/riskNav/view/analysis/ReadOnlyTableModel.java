package com.solvirix.riskNav.view.analysis;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;

/**
 * A table model whose cells can never be edited; its owner is the liquidity or the option panel.
 */
public class ReadOnlyTableModel extends DefaultTableModel {
		final JComponent panel;

		public ReadOnlyTableModel(JComponent panel, Object[][] data, Object[] columnNames) {
			super(data, columnNames);
			this.panel = panel;
		}

		@Override public boolean isCellEditable(int row, int column) {
			return false;
		}
	}
