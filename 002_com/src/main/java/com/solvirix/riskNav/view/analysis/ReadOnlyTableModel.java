package com.solvirix.riskNav.view.analysis;

import com.solvirix.riskNav.view.account.PortfolioLiquidityPanel;

import javax.swing.table.DefaultTableModel;

/**
 * A table model whose cells can never be edited.
 */
public class ReadOnlyTableModel extends DefaultTableModel {
		final PortfolioLiquidityPanel panel;

		public ReadOnlyTableModel(PortfolioLiquidityPanel panel, Object[][] data, Object[] columnNames) {
			super(data, columnNames);
			this.panel = panel;
		}

		@Override public boolean isCellEditable(int row, int column) {
			return false;
		}
	}
