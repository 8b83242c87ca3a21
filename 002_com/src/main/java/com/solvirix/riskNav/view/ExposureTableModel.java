package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.Messages;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jfree.ui.SortableTableModel;

import riskenv.Directory;
import riskenv.IaAdapterIf;

import riskfeed.api.AccountITF;
import riskfeed.api.RiskPortfolioDescriptors.ExposureFeeMap;

/**
 * Table model with two fixed leading columns (account, display name) followed by one Double column
 * per distinct exposure key. Rows are held in rowMap for lookup and mirrored into sortedRows for
 * index access.
 */
class ExposureTableModel extends SortableTableModel {
	TreeMap<AccountDisplayKey, ExposureFeeMap> rowMap = new TreeMap<>(new AccountKeyComparator(this)); // sorted map, key=row values, value = data for that row (exposures and fees)
	TreeSet<String> columnKeySet = new TreeSet<>(); // sorted and de-duped set of all column keys
	List<AccountDisplayKey> sortedRows = new LinkedList<>(); // used to quickly lookup the row object by row index
	List<String> columnKeys = new LinkedList<>(); // the list of column keys; used to quickly lookup column key by column index

	final ChargedExposureFeeContent parent;

	ExposureTableModel(ChargedExposureFeeContent parent) {
		this.parent = parent;
	}

	/** Loads the {@link #rowMap} and {@link #columnKeySet} with the provided data
	 */
	public void loadData(Map<AccountITF, ExposureFeeMap> exposures) {
		// Rebuilding is deferred through Messages.invokeLater, so rowMap and the lists are not yet
		// updated when this returns.
		Messages.invokeLater(new RebuildTableTask(this, exposures)); 
	}

	/** Refreshes the tables data and column names based on the just-loaded rowMap and columnKeySet */
	private void refreshRows() {
		// sortedRows and columnKeys must be rebuilt from rowMap and columnKeySet before sorting or
		// firing events, or row and column indices would point at stale keys.
		sortedRows.clear();
		sortedRows.addAll(rowMap.keySet());
		columnKeys.clear();
		columnKeys.addAll(columnKeySet);

		// update the row ordering based on the current sorting selections
		sortByColumn(getSortingColumn(), isAscending());
		
		// need to fire both structure and content changed as we need the column
		// header to update when loading
		this.fireTableStructureChanged();
		// The structure event comes first so the new column count is applied before the data is
		// redrawn.
		this.fireTableDataChanged();
		ChargedExposureFeeContent.refreshHeaders(parent);
	}

	public boolean isSortable(int col) {
		switch (col) {
			case 0:
			case 1:
			default:
				return true;
		}
	}

	public void sortByColumn(int col, boolean ascending) {
		if (isSortable(col)) {
			super.sortByColumn(col, ascending);
			// Only sortedRows is reordered; rowMap keeps its comparator order and is used purely
			// for lookup.
			Collections.sort(sortedRows, new ColumnComparator(this, col, ascending));
			fireTableDataChanged();
		}
	}
	
	/**
	 * A null value sorts as 0, so a row missing a key sits among the zero values rather than at
	 * either end.
	 */
	private int compareDoubles(Double left, Double right, boolean ascending) {
		// lets treat null as zero
		Double l = (left == null) ? 0d : left;
		Double r = (right == null) ? 0d : right;
		// Descending order swaps the operands rather than negating the result.
		return ascending ? l.compareTo(r) : r.compareTo(l);
	}
	
	/**
	 * A null string sorts as "", ahead of every non-empty string in ascending order.
	 */
	private int compareStrings(String left, String right, boolean ascending) {
		// lets treat nulls as empty string
		String l = (left == null) ? "" : left;
		String r = (right == null) ? "" : right;
		return ascending ? l.compareTo(r) : r.compareTo(l);
	}

	public String getColumnName(int column) {
		// first two columns are account and display name
		String result = super.getColumnName(column); // prevent NPE from this ever returning null
		switch (column) {
			case 0:
				return Messages.getString("AccountID");
			case 1:
				return Messages.getString("AccountDisplayName");
			default:
				// Shifts past the two fixed columns, so column 2 maps to columnKeys index 0.
				column -= 2;
		}

		// remaining columns are based on the available column keys
		if (column > -1 && column < columnKeys.size()) {
			String key = columnKeys.get(column);
			IaAdapterIf iai = Directory.getInstance().getIaAdapter();
			// Falls back to the raw key whenever there is no adapter or no translation for it.
			result = ((iai != null ? iai.getLanguage().getJtsString(key) : null));
			result = result != null ? result : key;
		}

		return result;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Must agree with getValueAt: columns 0 and 1 hold strings, and every later column holds
		// exposure values.
		return columnIndex < 2 ? String.class : Double.class;
	}

	public int getRowCount() {
		return sortedRows.size();
	}

	public int getColumnCount() {
		// Example: three distinct exposure keys give 5 columns.
		return 2 + columnKeys.size(); // 2 + number of unique exposures found
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Object result = null;
		// lookup the row from our sorted row list
		if (rowIndex < sortedRows.size()) {
			AccountDisplayKey displayKey = sortedRows.get(rowIndex);
			
			// look up the data based on column index
			switch (columnIndex) {
				case 0:
					return displayKey.getAccount();
				case 1:
					return displayKey.getDisplayName();
				default:
					columnIndex -= 2;
			}

			if (columnIndex > -1 && columnIndex < columnKeys.size()) {
				String columnKey = columnKeys.get(columnIndex); // convert from column index to column key
				ExposureFeeMap exposures = rowMap.get(displayKey);
				// A row that lacks this column's key shows null, which the renderer displays as
				// blank.
				result = (exposures == null ? null : exposures.get(columnKey)); // get the data for the row / column specified
			}
		}
		return result;
	}

	// accessors used by the helper classes of this model
	static void refresh(ExposureTableModel model) {
		model.refreshRows();
	}

	static int compareStrings(ExposureTableModel model, String left, String right, boolean ascending) {
		return model.compareStrings(left, right, ascending);
	}

	static int compareDoubles(ExposureTableModel model, Double left, Double right, boolean ascending) {
		return model.compareDoubles(left, right, ascending);
	}
}
