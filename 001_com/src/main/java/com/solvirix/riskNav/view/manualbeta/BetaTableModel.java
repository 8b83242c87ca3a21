/*
 * Holds the beta rows behind a Swing table. setRows replaces the row list, sortRows orders it, and
 * rebuildDataVector copies each row's toRow values into the DefaultTableModel data vector,
 * followed by one empty entry row for a new underlying. setSortKey stores a new RowSorter key,
 * sorts again and asks the ContractDataListener to refresh. The columns are the
 * ColumnsWithTooltips constants, whose ordinals are the column indexes. The renderers read the
 * manual and calculated beta texts, the placeholder cell and the contract id from this model.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;

/**
 * Maintains a sorted list of user-defined rows, appends a fixed empty row, and ensures that the Vector data model
 * stays in sync with the set of sorted rows. Exposes high-level setSortKey() and setRows() calls.
 */
public class BetaTableModel extends DefaultTableModel {
   /**
    * Resources for the column headers.
    */
   private static final String[] columnNames;
   /**
    * The rows in their current sorted order; each rebuild copies from this list, and setValueAt
    * changes only the data vector, not these rows.
    */
   private final List<BetaTableRow> rows;
   /**
    * Starts as an UnsortedSortKey on column 0, so the default comparator orders the rows by each
    * contract's position in contractSource.getContracts().
    */
   private RowSorter.SortKey sortKey;
   /**
    * Handed out unchanged by getSource.
    */
   private ValueListener source;
   /**
    * Supplies the contract order used by the default comparator.
    */
   private RefConAccordionItem contractSource;
   /**
    * Refreshed after a sort key change and after a refused manual beta.
    */
   private ContractDataListener listener;

   /**
    * Each column getter returns the ordinal of its ColumnsWithTooltips constant: Underlying 0,
    * ManualBeta 1, CalculatedBeta 2, Conid 3, NotAppliedBeta 4.
    */
   static int getConidColumn() {
      return BetaTableModel.ColumnsWithTooltips.Conid.getIndex();
   }

   static int getManualBetaColumn() {
      return BetaTableModel.ColumnsWithTooltips.ManualBeta.getIndex();
   }

   static int getCalculatedBetaColumn() {
      return BetaTableModel.ColumnsWithTooltips.CalculatedBeta.getIndex();
   }

   static int getNotAppliedBetaColumn() {
      return BetaTableModel.ColumnsWithTooltips.NotAppliedBeta.getIndex();
   }

   static int getUnderlyingColumn() {
      return BetaTableModel.ColumnsWithTooltips.Underlying.getIndex();
   }

   public BetaTableModel(RefConAccordionItem contractSource, ContractDataListener listener, ValueListener source) {
      super(columnNames, 0);
      this.rows = new ArrayList();
      this.sortKey = new UnsortedSortKey();
      this.contractSource = contractSource;
      this.source = source;
      this.listener = listener;
   }

   /**
    * Copies newRows into the owned list, so later changes to the caller's list do not reach the
    * model, and then sorts and rebuilds the table data.
    */
   public void setRows(List<BetaTableRow> newRows) {
      this.rows.clear();
      this.rows.addAll(newRows);
      this.sortRows();
   }

   /**
    * When the mode is nonzero, sorts only if the key's column lies in 0 to getColumnCount()-1,
    * that is 0 to 4, and rebuilds the data vector either way; a key on column -1 leaves the
    * current order but still refreshes the table rows.
    */
   private void sortRows() {
      int mode = AccordionPanel.getMode();
      if(mode != 0) {
         if(0 <= this.sortKey.getColumn()) {
            if(mode != 0) {
               if(this.sortKey.getColumn() < this.getColumnCount()) {
                  Collections.sort(this.rows, this.createSortComparator());
               }
            }
         }

         this.rebuildDataVector(this.rows);
      }
   }

   /**
    * Sorts the current rows straight away and then refreshes the listener, so the view follows a
    * new key without another setRows.
    */
   public void setSortKey(RowSorter.SortKey sortKey) {
      this.sortKey = sortKey;
      this.sortRows();
      this.listener.refresh();
   }

   /**
    * When the scale is zero, builds a fresh vector with one Vector copy of each row's toRow
    * values, appends the empty entry row and installs it with the existing identifiers; three rows
    * give a table of four rows, the last one all nulls.
    */
   private void rebuildDataVector(List<BetaTableRow> rowList) {
      int scale = AccordionPanel.getScale();
      Vector identifiers = this.columnIdentifiers;
      Vector dataVector = new Vector();
      for(BetaTableRow row : rowList) {
         dataVector.add(new Vector(row.toRow()));
         if(scale != 0) {
            return;
         }

         if(scale != 0) {
            break;
         }
      }

      dataVector.add(this.createEmptyRow());
      super.setDataVector(dataVector, identifiers);
   }

   /**
    * Unless the mode is nonzero and the key has an order, rows keep the contract order; ASCENDING
    * and DESCENDING keys use BetaTableRowComparator, which is handed this model.
    */
   private Comparator<BetaTableRow> createSortComparator() {
      int mode = AccordionPanel.getMode();
      return mode != 0 && this.sortKey.getSortOrder() != SortOrder.UNSORTED?new BetaTableRowComparator(this):this.createDefaultComparator();
   }

   private Comparator<BetaTableRow> createDefaultComparator() {
      // Reads the contract array again on each sort, so the default order follows the contract
      // source's current list.
      List contracts = Arrays.asList(this.contractSource.getContracts());
      return new ContractIndexComparator(this, contracts);
   }

   /**
    * When the mode is nonzero, adds one null per column, five in all, so the entry row has a cell
    * in every column.
    */
   private Vector<Object> createEmptyRow() {
      int mode = AccordionPanel.getMode();
      Vector<Object> row = new Vector<>();
      int index = 0;
      while(index < this.getColumnCount()) {
         if(mode == 0) {
            return row;
         }

         row.add(null);
         ++index;
         if(mode == 0) {
            break;
         }
      }

      return row;
   }

   @Override
   public int getColumnCount() {
      // Fixed at five, one per ColumnsWithTooltips constant; the empty row and the sort range
      // check both depend on this value.
      return 5;
   }

   /**
    * When the mode is nonzero, the last row is editable only in the underlying column, and every
    * other row only in the manual beta column; with four rows, cells (3, 0) and (1, 1) are
    * editable and (1, 0) is not.
    */
   @Override
   public boolean isCellEditable(int row, int column) {
      int mode = AccordionPanel.getMode();
      int value = row;
      int target = this.getRowCount() - 1;
      if(mode != 0) {
         if(value == target) {
            // the empty last row only accepts a new underlying
            value = column;
            if(mode != 0) {
               value = value == getUnderlyingColumn() ? 1 : 0;
            }

            return value != 0;
         }

         value = column;
         if(mode == 0) {
            return value != 0;
         }

         target = getManualBetaColumn();
      }

      value = value == target ? 1 : 0;
      return value != 0;
   }

   /** A manual beta that is no number is refused: the rows show the stored betas again. */
   @Override
   public void setValueAt(Object value, int row, int column) {
      try {
         // The parsed number is discarded; parsing only decides whether the value, unchanged,
         // reaches super.setValueAt. Other columns are stored without a check.
         if(column == getManualBetaColumn()) BetaTableRow.FORMATTER.stringToValue(String.valueOf(value));
         super.setValueAt(value, row, column);
      } catch (java.text.ParseException e) {
         this.listener.refresh();
      }
   }

   /**
    * Looks the constant up by index; an index outside 0 to 4 throws ArrayIndexOutOfBoundsException
    * from values(), and Conid and NotAppliedBeta give a null tooltip.
    */
   public String getColumnTooltip(int column) {
      return BetaTableModel.ColumnsWithTooltips.getColumnByIndex(column).getTooltip();
   }

   /**
    * When the mode is nonzero, a row out of range returns INVALID_CONID instead of throwing; the
    * entry row is in range and returns its null conid cell.
    */
   public ContractID getContractId(int row) {
      int mode = AccordionPanel.getMode();
      if(mode != 0) {
         if(!this.isValidRow(row)) {
            return ContractID.INVALID_CONID;
         }
      }

      return (ContractID)this.getValueAt(row, getConidColumn());
   }

   /**
    * When the mode is nonzero, a row is valid if 0 <= row < getRowCount(); with four rows, -1 and
    * 4 are refused and 3, the entry row, is accepted.
    */
   private boolean isValidRow(int row) {
      int mode = AccordionPanel.getMode();
      int value = row;
      if(mode != 0) {
         if(value < 0) {
            return false;
         }

         value = row;
      }

      if(mode == 0) {
         return (value & 1) != 0;
      }

      if(value < this.getRowCount()) {
         return true;
      }

      return false;
   }

   public ValueListener getSource() {
      return this.source;
   }

   /**
    * When the scale is zero, true only for the underlying column of the last row, which
    * UnderlyingColumnRenderer draws as the placeholder.
    */
   public boolean isPlaceholderCell(int row, int column) {
      int scale = AccordionPanel.getScale();
      int value = row;
      int target = this.getRowCount() - 1;
      if(scale == 0) {
         if(value != target) {
            return false;
         }

         value = column;
         if(scale != 0) {
            return value != 0;
         }

         target = getUnderlyingColumn();
      }

      return value == target;
   }

   public ContractDataListener getListener() {
      return this.listener;
   }

   /**
    * Both text getters cast the cell to String, so any other value there raises
    * ClassCastException; getManualBetaText reads the NotAppliedBeta column, not ManualBeta.
    */
   public String getCalculatedBetaText(int row) {
      return (String)this.getValueAt(row, getCalculatedBetaColumn());
   }

   public String getManualBetaText(int row) {
      return (String)this.getValueAt(row, getNotAppliedBetaColumn());
   }

   static {
      // Resolved once, when the class loads, from the Messages texts available at that time.
      String[] names = new String[]{Messages.get("Underlying"), Messages.get("ManualBetaHeader"), Messages.get("CalculatedBetaHeader")};
      columnNames = names;
   }

   static RowSorter.SortKey getSortKey(BetaTableModel model) {
      return model.sortKey;
   }

   /**
    * The columns in the order of BetaTableRow.toRow, with the header text shown as their tooltip
    * (the contract id and the not applied beta have none) and the row value each one sorts by.
    */
   enum ColumnsWithTooltips {
      /**
       * The constant order is the column order; moving a constant changes the index its static
       * getter returns and the tooltip getColumnByIndex finds.
       */
      Underlying("Underlying"),
      ManualBeta("ManualBetaHeader"),
      CalculatedBeta("CalculatedBetaHeader"),
      Conid(null),
      NotAppliedBeta(null);

      private final String headerKey;

      ColumnsWithTooltips(String headerKey) {
         this.headerKey = headerKey;
      }

      int getIndex() {
         return ordinal();
      }

      /**
       * Constants without a header key give null, which leaves that header without a tooltip.
       */
      String getTooltip() {
         return headerKey != null ? Messages.get(headerKey) : null;
      }

      /**
       * Any constant not named in the switch, here only NotAppliedBeta, falls to the default and
       * reads the close value.
       */
      Object getData(BetaTableRow row) {
         switch (this) {
         case Underlying:
            return BetaTableRow.getLabel(row);
         case ManualBeta:
            return BetaTableRow.getBidValue(row);
         case CalculatedBeta:
            return BetaTableRow.getAskValue(row);
         case Conid:
            return BetaTableRow.getContractId(row);
         default:
            return BetaTableRow.getCloseValue(row);
         }
      }

      static ColumnsWithTooltips getColumnByIndex(int index) {
         return values()[index];
      }
   }
}
