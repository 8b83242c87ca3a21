/*
 * Backs a four-column table of the panel's positions. Each row's Underlying comes from
 * VarSummaryPanel.getPositions, and its WorstCaseVar from getWorstCaseVars keyed by the
 * underlying's id. The columns are label, price, price times percent change, and percent change,
 * formatted with the panel's price and percent formats. When a position has no worst-case entry,
 * the price is taken from the AppServices price cache instead.
 */
package com.solvirix.riskNav.view.analysis;

import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.AppServices;
import com.solvirix.riskNav.view.account.VarSummaryPanel;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import psagg.WorstCaseVar;

public class PositionTableModel extends AbstractTableModel {
		final VarSummaryPanel panel;

		public PositionTableModel(VarSummaryPanel panel) {
			this.panel = panel;
		}

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public int getRowCount() {
			String[] guard = StatsPanel.getGuard();

			// With the guard set and no position list, the table reports zero rows. Otherwise it
			// reports the size of the list.
			return guard == null || VarSummaryPanel.getPositions(panel) != null ? VarSummaryPanel.getPositions(panel).size() : 0;
		}

		@Override
		public String getColumnName(int column) {
			return VarSummaryPanel.getPositionColumnNames()[column];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Underlying model = VarSummaryPanel.getPositions(panel).get(rowIndex);
			String[] guard = StatsPanel.getGuard();
			String returnValue = null;
			// The worst-case entry can be absent for a position, and that case is resolved before
			// the switch reads from it.
			WorstCaseVar worstCaseVar = VarSummaryPanel.getWorstCaseVars(panel).get(model.getId());

			// without worst case data only the name and the current price are shown
			if (guard != null && worstCaseVar == null && columnIndex > 0) {
				// In that case column 1 shows the cached price for the id, and columns 2 and 3
				// show empty text.
				return columnIndex == 1
						? VarSummaryPanel.getPriceFormat().format(
								AppServices.getInstance().getPriceCache().getPrice(model.getId()))
						: "";
			}
			// Only a negative column index passes the check above and reaches this one, which
			// returns null.
			if (guard != null && worstCaseVar == null && columnIndex != 0) {
				return returnValue;
			}

			switch (columnIndex) {
			case 0:
				returnValue = model.getLabel();
				break;
			case 1:
				returnValue = VarSummaryPanel.getPriceFormat()
						.format(worstCaseVar.getUnderPrice());
				break;
			case 2:
				// The price move is the price times the fractional change. For example, 50.0 and
				// -0.1 give 50.0 * -0.1 = -5.0.
				returnValue = VarSummaryPanel.getPriceFormat().format(
						worstCaseVar.getUnderPrice()
								* worstCaseVar.getUnderPricePercentChange());
				break;
			case 3:
				returnValue = VarSummaryPanel.getPercentFormat().format(
						worstCaseVar.getUnderPricePercentChange());
				break;
			default:
				break;
			}
			return returnValue;
		}
	}
