package com.solvirix.riskNav.db;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.util.ContractSelectListener;

import javax.swing.JComponent;
import javax.swing.JTable;

import riskenv.Directory;

/**
 * Handles contract-select events for a PivotPanel. A null field name is ignored. Otherwise the
 * owner's current receiver is disabled and replaced with a new ContractSelectionReceiver. A source
 * that is not a JTable is swapped for the panel's pivot table component, which may be null. The
 * directory's adapter then builds a selector from the panel's settings key and starts the
 * selection. Any exception is logged and not rethrown.
 */
class ContractSelectHandler implements ContractSelectListener {

   final PivotPanel owner;

   ContractSelectHandler(PivotPanel owner) {
      this.owner = owner;
   }

   @Override
   public void onContractSelect(JComponent source, String fieldName) {

      if (fieldName == null) {
         return;
      }

      // disable old handler
      if (owner.contractReceiver != null) {
         owner.contractReceiver.disable();
      }
      // The new receiver is stored on the owner before the selector runs, so it stays installed
      // even if selection fails.
      owner.contractReceiver = new ContractSelectionReceiver(owner);

      if (source == null || (!(source instanceof JTable))) {
         PivotTable table = PivotPanel.pivotTableOf(owner);
         source = table == null ? null : table.getTableComponent();
      }

      try {
         Directory.getInstance().getIaAdapter().createContractSelector(owner.settings().contractSelectorKey())
               .selectContract(source, fieldName, owner.contractReceiver);
      }
      catch (Exception ex) {
         LogWriter.Error(this, ex);
      }
   }
}
