/*
 * Presents each underlying's industry assignment as a five-column Swing table whose rows and
 * per-contract record counts are copied from the database's underlying cache by reload. The model
 * observes the database, so each notification reloads it. Edits to sector, group or subgroup are
 * written back through the cache's addRecord, and removal and clearing also go through the cache.
 * The row list itself is only replaced by reload. Sort column and order are kept here and handed
 * to the cache on the next reload.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.rdbms.IndustryRiskFacade;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.table.AbstractTableModel;

import riskfeed.api.IndustryGroup;

/** Table for user-entered industry definitions. */
public class IndustryTableModel extends AbstractTableModel implements Observer {

  /** UI order of columns */
  static public final int COL_UNDERLYING = 0;
  static public final int COL_NONSTANDARD = 1;
  static public final int COL_SECTOR = 2;
  static public final int COL_GROUP = 3;
  static public final int COL_SUBGROUP = 4;

  /** Table contents */
  private List<IndustryGroupItem> rows;

  /** Frequencies of individual contract IDs */
  private Map<ContractID, Integer> counts;

  /** Owning controller */
  private final RiskNavHost controller;

  /** Current sort order */
  private AxisModelIf.OS sortOrder;

  /** Sort column */
  private int sortColumn;

  /**
   * Ctor.
   */
  public IndustryTableModel(RiskNavHost controller) {
    // Start empty so the row count is zero and lookups work before the first reload.
    rows = new ArrayList<>();
    counts = new HashMap<>();

    this.controller = controller;
    this.sortOrder = AxisModelIf.OS.ASC;
    this.sortColumn = COL_UNDERLYING;

    // Registers for database notifications, each of which runs reload through update; the database
    // must exist here, unlike later methods that check it for null.
    controller.getDatabase().addObserver(this);
  }

  @Override
  public int getColumnCount() {
    // Matches the five COL_ constants, numbered 0 to 4.
    return 5;
  }

  @Override
  public int getRowCount() {
    return rows.size();
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return String.class;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    IndustryGroupItem row = rows.get(rowIndex);
    // Unknown column indexes fall through and show an empty string.
    String text = "";

    switch (columnIndex) {
      case COL_UNDERLYING:
        text = row.getClearing().getName();
        break;
      case COL_NONSTANDARD:
        // Selected rows are the nonstandard ones and are marked with an asterisk; see
        // isNonstandardRow.
        text = row.isSelected() ? "*" : "";
        break;
      case COL_SECTOR:
        text = row.getIndustryGroup().getSector();
        break;
      case COL_GROUP:
        text = row.getIndustryGroup().getGroup();
        break;
      case COL_SUBGROUP:
        text = row.getIndustryGroup().getSubgroup();
        break;
      default:
    }

    return text;
  }

  @Override
  public String getColumnName(int column) {
    String text = "";

    // The nonstandard column has no case, so its header text is empty; getHeaderTooltip supplies
    // its text instead.
    switch (column) {
      case COL_UNDERLYING:
        text = Messages.getString("Underlying");
        break;
      case COL_SECTOR:
        text = Messages.getString("IndustryTable.SectorColumn");
        break;
      case COL_GROUP:
        text = Messages.getString("IndustryTable.GroupColumn");
        break;
      case COL_SUBGROUP:
        text = Messages.getString("IndustryTable.SubgroupColumn");
        break;
      default:
    }

    return text;
  }

  public String getHeaderTooltip(int column) {
    String res = null;

    // Returns null for any index outside the five columns.
    switch (column) {
      case COL_NONSTANDARD:
        res = Messages.getString("IndustryTable.NonstandardValuesTooltip");
        break;

      case COL_UNDERLYING:
      case COL_SECTOR:
      case COL_GROUP:
      case COL_SUBGROUP:
        res = getColumnName(column);
        break;
    }

    return res;
  }

  /**
   * Read data from the database cache.
   */
  public void reload() {
    RiskDatabase db = controller.getDatabase();
    // A missing database or cache leaves the current rows and counts untouched and fires no event.
    IndustryRiskFacade rdb = db != null ? db.getUnderlyingCache() : null;

    if (rdb == null) {
      return;
    }

    // The cache returns rows already ordered by the current sort column and order; counts are
    // refreshed in the same step so isDuplicatedRow agrees with the rows.
    rows = rdb.getRecords(sortColumn, sortOrder);
    counts = rdb.getContractCounts();

    fireTableDataChanged();
  }

  /**
   * Requests refresh of observable parts of the system.
   */
  public void reloadNeeded() {
    controller.setActive(true);
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    boolean res;

    // Only the three industry columns can be edited; the underlying name and the nonstandard
    // marker are read-only.
    switch (columnIndex) {
      case COL_SUBGROUP:
      case COL_GROUP:
      case COL_SECTOR:
        res = true;
        break;

      default:
        res = false;
        break;
    }

    return res;
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    IndustryGroupItem row = rows.get(rowIndex);
    RiskDatabase db = controller.getDatabase();

    if (db == null) {
      return;
    }

    String sector = row.getIndustryGroup().getSector();
    String group = row.getIndustryGroup().getGroup();
    String subgroup = row.getIndustryGroup().getSubgroup();

    String value = aValue.toString();

    // Editing a level resets the levels below it, e.g. (Tech, Software, Apps) with group set to
    // Hardware becomes (Tech, Hardware, ""). An unchanged value returns before anything is stored.
    switch (columnIndex) {
      // Modify industry group
      case COL_SECTOR:
        if (sector.equals(value)) {
          return;
        }

        sector = value;
        group = "";
        subgroup = "";
        break;

      // Modify instrument group
      case COL_GROUP:
        if (group.equals(value)) {
          return;
        }

        group = value;
        subgroup = "";
        break;

      // Modify instrument subgroup
      case COL_SUBGROUP:
        if (subgroup.equals(value)) {
          return;
        }

        subgroup = value;
        break;

      default:
        break;
    }

    // Update item flags and store the new industry
    boolean newSelected = !row.isSelected();
    // Each changed item is flagged selected, so it shows as nonstandard afterwards.
    row.setExpanded(newSelected);
    row.setSelected(true);
    IndustryGroup newIndustry = new IndustryGroup(sector, group, subgroup);
    row.setIndustryGroup(newIndustry);

    // The row object is already modified before storing, so if addRecord refuses it, the catch has
    // to restore the view.
    try {
      IndustryRiskFacade rdb = db.getUnderlyingCache();

      if (rdb == null) {
        return;
      }
      rdb.addRecord(row);
      fireTableCellUpdated(rowIndex, columnIndex);
      controller.setActive(false);
    } catch (IllegalArgumentException e) {
      // An IllegalArgumentException from addRecord is reported as a duplicate sector for this
      // underlying.
      showDuplicateSectorError(row.getClearing().getName(), sector);
      reload(); // the refused value leaves the row: it shows the stored industry again
    }
  }

  /**
   * Determines whether a row belongs to custom records.
   *
   * @param row Zero-based row index
   * @return True if nonstandard record
   */
  public boolean isNonstandardRow(int row) {
    // Out-of-range indexes give false rather than throwing.
    if (row <= -1) {
      return false;
    } else if (row >= rows.size()) {
      return false;
    } else {
      return rows.get(row).isSelected();
    }
  }

  /**
   * Detects whether a row is duplicated (the corresponding underlying is defined
   * for multiple
   * industry groups).
   *
   * @param row Zero-based row index
   * @return True if duplicated
   */
  public boolean isDuplicatedRow(int row) {
    if (row <= -1) {
      return false;
    } else if (row >= rows.size()) {
      return false;
    }

    ContractID conid = rows.get(row).getClearing().getContractId();
    // Counts come from the last reload; a contract absent from the map or counted once is not
    // duplicated.
    Integer counts = this.counts.get(conid);
    if (counts == null) {
      return false;
    }
    if (counts <= 1) {
      return false;
    }
    return true;
  }

  /**
   * Gives access to the data records
   *
   * @param row Zero-based index of the row
   * @return row contents
   */
  public IndustryGroupItem getRow(int row) {
    // Returns null for out-of-range indexes.
    return row > -1 && row < rows.size() ? rows.get(row) : null;
  }

  /**
   * @return the sort order
   */
  public AxisModelIf.OS getSortOrder() {
    return sortOrder;
  }

  /**
   * @param sortOrder the order to set
   */
  public void setSortOrder(AxisModelIf.OS sortOrder) {
    this.sortOrder = sortOrder;
  }

  /**
   * @return the sortColumn
   */
  public int getSortColumn() {
    return sortColumn;
  }

  /**
   * @param sortColumn the sortColumn to set
   */
  public void setSortColumn(int sortColumn) {
    // Choosing a different column resets the order to NONE, while choosing the same column again
    // keeps it; neither takes effect until the next reload.
    if (sortColumn != this.sortColumn) {
      sortOrder = AxisModelIf.OS.NONE;
    }

    this.sortColumn = sortColumn;
  }

  @Override
  public void update(Observable o, Object arg) {
    // Any database notification reloads the whole table, whatever arg holds.
    reload();
  }

  public void clearIndustries() {
    controller.getDatabase().getUnderlyingCache().clearAll();
    controller.setActive(false);
  }

  /**
   * Attempts to delete selected table row.
   *
   * @param row Zero-based index of a row to remove
   */
  public void removeRow(int row) {
    if (row <= -1) {
      return;
    }

    // Removes this row's contract from the cache; the rows list here changes only on a later
    // reload.
    controller.getDatabase().getUnderlyingCache().removeContract(getRow(row).getClearing().
        getContractId());
    controller.setActive(false);
  }

  public void showDuplicateSectorError(String instrumentName, String sector) {
    DialogFactory.showErrorDialog(
        DialogFactory.getMainWindow(),
        DialogFactory.formatMessage("SectorError", new String[]{sector, instrumentName}),
        new String[]{Messages.getString("DuplicatedIndustrySectorTitle")});
  }

  /**
   * Logs detected duplicate industry definitions.
   */
  public void logIndustryState() {
    // Refill the counts structure
    reload();

    StringBuilder iterator = new StringBuilder();

    // Collects each contract with more than one record as id/count, e.g. counts {A=2, B=1, C=3}
    // give "A/2; C/3", in map order.
    for (Map.Entry<ContractID, Integer> eachRecord : counts.entrySet()) {
      if (eachRecord.getValue() > 1) {
        iterator.append(eachRecord.getKey());
        iterator.append("/");
        iterator.append(eachRecord.getValue());
        iterator.append("; ");
      }
    }

    String dump;

    if (iterator.length() <= 0) {
      dump = "only single industry records";
    } else {
      // Drops the trailing "; " left by the last entry.
      iterator.setLength(iterator.length() - 2);
      dump = iterator.toString();
    }

    LogWriter.Info(this, new Object[]{"Industry def. state", dump});
  }
}
