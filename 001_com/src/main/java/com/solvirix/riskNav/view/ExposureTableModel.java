/*
 * Table model with one row per account: columns 0 and 1 show account ID and display name, and each
 * further column is a fee key holding a Double from that account's ExposureFeeMap. loadFees passes
 * the data to an ExposureFeeLoadTask through Messages.runLater. feesByAccount and columnKeys hold
 * the data, while rows and columns are the indexed copies that the table reads; refresh rebuilds
 * these copies, re-sorts them and fires change events.
 */
package com.solvirix.riskNav.view;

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

import com.solvirix.riskNav.util.Messages;

class ExposureTableModel extends SortableTableModel
{
  TreeMap<AccountKey, ExposureFeeMap> feesByAccount = new TreeMap<AccountKey, ExposureFeeMap>(new AccountKeyComparator(this));
  /**
   * The TreeSet removes duplicate fee keys and keeps them in string order, which becomes the
   * column order after the two fixed columns.
   */
  TreeSet<String> columnKeys = new TreeSet<String>();
  List<AccountKey> rows = new LinkedList<AccountKey>();
  List<String> columns = new LinkedList<String>();

  private ExposureTableModel()
  {
    super();
  }

  /**
   * Load exposure fees for the given accounts.
   * 
   * @param data
   *          results to fill the table with.
   */
  public void loadFees(final Map<AccountITF, ExposureFeeMap> data)
  {
    Messages.runLater(new ExposureFeeLoadTask(this, data));
  }

  private void refresh()
  {
    rows.clear();
    rows.addAll(feesByAccount.keySet());
    columns.clear();
    columns.addAll(columnKeys);
    // Rebuilding rows discards the previous order, so the current sort column and direction are
    // reapplied; the structure event is needed because the fee-column count may change.
    sortByColumn(getSortingColumn(), isAscending());
    fireTableStructureChanged();
    fireTableDataChanged();
  }

  @Override
  public boolean isSortable(int col)
  {
    // Every column is sortable, so the guard in sortByColumn never exits early.
    return true;
  }

  @Override
  public void sortByColumn(int col, boolean ascending)
  {
    if (!isSortable(col))
    {
      return;
    }

    super.sortByColumn(col, ascending);
    // sort the rows with the comparator for the column
    Collections.sort(rows, new ColumnComparator(this, col, ascending));
    // update the table
    fireTableDataChanged();
  }

  private int compareNumbers(Double o1, Double o2, boolean ascending)
  {
    // A missing fee sorts as 0.0; for example, ascending {null, -1.5, 2.0} orders as -1.5, null,
    // 2.0.
    o1 = o1 == null ? 0.0 : o1;
    o2 = o2 == null ? 0.0 : o2;
    if (ascending)
    {
      return o1.compareTo(o2);
    } else
    {
      return o2.compareTo(o1);
    }
  }

  private int compareStrings(String o1, String o2, boolean ascending)
  {
    // A null string sorts as empty, so it comes first when ascending.
    o1 = o1 == null ? "" : o1;
    o2 = o2 == null ? "" : o2;
    if (ascending)
    {
      return o1.compareTo(o2);
    } else
    {
      return o2.compareTo(o1);
    }
  }

  @Override
  public String getColumnName(int column)
  {
    String result = super.getColumnName(column);
    final String no;
    switch (column)
    {
      case 0 :
        no = Messages.getString("AccountID");
        break;
      case 1 :
        no = Messages.getString("AccountDisplayName");
        break;
      default :
        // Fee columns are offset by two, so column 3 reads columns.get(1); an out-of-range index
        // keeps the superclass name.
        column = column - 2;
        no = null;
    }
    if (no != null)
    {
      result = no;
    } else if (column > -1 && column < columns.size())
    {
      String current = columns.get(column);
      final IaAdapterIf adapter = Directory.getInstance().getIaAdapter();
      // With no adapter or no translation, the raw fee key is shown.
      String jts = adapter == null ? null : adapter.getLanguage().getJtsString(current);
      result = jts == null ? current : jts;
    }
    return result;
  }

  @Override
  public Class<?> getColumnClass(int columnIndex)
  {
    // JTable uses these classes to pick renderers, so fee cells display as numbers.
    return columnIndex < 2 ? String.class : Double.class;
  }

  @Override
  public int getRowCount()
  {
    return rows.size();
  }

  @Override
  public int getColumnCount()
  {
    return 2 + columns.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int colIndex)
  {
    Object val = null;
    // An out-of-range row, an account without a map, or a fee missing from its map all yield null.
    if (rowIndex < rows.size())
    {
      AccountKey row = rows.get(rowIndex);
      switch (colIndex)
      {
        case 0 :
          return row.getAccount();
        case 1 :
          return row.getDisplayName();
        default :
          colIndex = colIndex - 2;
      }
      if (colIndex > -1 && colIndex < columns.size())
      {
        String currentVal = columns.get(colIndex);
        ExposureFeeMap map = feesByAccount.get(row);
        val = map == null ? null : map.get(currentVal);
      }
    }
    return val;
  }
}
