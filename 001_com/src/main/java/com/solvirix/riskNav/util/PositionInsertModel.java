package com.solvirix.riskNav.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.olap.RiskMeasure;


/**
 * The one row of the {@link PositionInsertPanel}: the symbol column the user types a new position
 * into, then a column per measure the report shows.
 */
class PositionInsertModel extends AbstractTableModel implements ColumnMeasureModel {

	private final PositionInsertPanel panel;
	private final List<RiskMeasure> measures = new ArrayList<RiskMeasure>();
	/**
	 * The typed symbol, kept only until the lookup hands it on.
	 */
	private Object symbol;

	/** @param measures the measure columns; null takes those the report shows */
	PositionInsertModel(PositionInsertPanel panel, List<RiskMeasure> measures) {
		this.panel = panel;
		if (measures != null) {
			this.measures.addAll(measures);
		} else {
			// With no context or report the list stays empty, and only the symbol column is shown.
			readMeasures();
		}
	}

	/** Takes the measures the report now shows as columns. */
	static void update(PositionInsertModel model) {
		if (model != null) {
			model.readMeasures();
			model.fireTableStructureChanged();
		}
	}

	private void readMeasures() {
		final RiskNavContext context = PositionInsertPanel.getContext(panel);
		// Without a report the columns stay as they were rather than being cleared.
		if (context != null && context.getOlapModel() != null && context.getOlapModel().getReport() != null) {
			measures.clear();
			measures.addAll(context.getOlapModel().getReport().getVisibleOrder());
		}
	}

	@Override
	public int getRowCount() {
		return 1;
	}

	@Override
	public int getColumnCount() {
		// Column 0 is the symbol; measure i sits at column i + 1, so 3 measures give 4 columns.
		return 1 + measures.size();
	}

	int getVisibleColumnCount() {
		return getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		final RiskMeasure measure = getMeasure(column);
		return column == 0 ? PositionInsertPanel.getSymbolText() : measure == null ? "" : measure.getCaption();
	}

	@Override
	public Object getValueAt(int row, int column) {
		// The measure cells are always empty; the row only takes input.
		return column == 0 ? symbol : null;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (column == 0) {
			symbol = value;
			// The typed text is shown first; the lookup then hands it on and clears it.
			fireTableCellUpdated(row, column);
			lookupContract();
		}
	}

	/** The portfolio's symbol handler opens the host's contract selector on the typed symbol; the contract it gives joins the what-if portfolio at the size it hands. */
	private void lookupContract() {
		final RiskNavContext context = PositionInsertPanel.getContext(panel);
		// A null or empty symbol, or no context, leaves the typed text in the cell.
		if (symbol == null || symbol.toString().length() == 0 || context == null)
			return;
		context.getQuickDatabase().getSymbolHandler().onSymbolSelected(PositionInsertPanel.getTable(panel), symbol.toString());
		// Cleared so that the row is ready for the next symbol.
		symbol = null;
		fireTableCellUpdated(0, 0);
	}

	/** Only the symbol column takes input. */
	boolean isSelectable(int column) {
		return column == 0;
	}

	RiskMeasure getMeasure(int column) {
		// Column 0 and columns past the last measure have no measure.
		return column < 1 || column > measures.size() ? null : measures.get(column - 1);
	}

	String getRowLabel(int column) {
		return getColumnName(column);
	}

	@Override
	public boolean isHiddenColumn(int column) {
		// Every column in range is shown; only indices outside the range count as hidden.
		return column < 0 || column >= getColumnCount();
	}

	@Override
	public RiskMeasure getMeasureAt(int column) {
		return getMeasure(column);
	}
}
