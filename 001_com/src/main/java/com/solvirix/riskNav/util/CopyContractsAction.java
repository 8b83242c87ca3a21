/*
 * Copies the contract ids shown in the table's pivot view. It reads the "[Measures].[ConId]"
 * values from the pivot table, turns them into contract ids, logs them and hands them as an array
 * to the IA adapter's copySelectedContracts.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;

import riskenv.Directory;

/**
 * Copy contracts action.
 */

final class CopyContractsAction extends AbstractAction {
  /** Table reference. */
  final WeakReference tableRef;

  /**
   * Constructor.
   *
   * @param key   label
   * @param ref   table reference
   */
  CopyContractsAction(final String key, final WeakReference ref) {
    super(key);
    tableRef = ref;
  }

  /** Is enabled? */
  @Override
  public boolean isEnabled() {
    return true;
  }

  /** Button clicked. */
  @Override
  public void actionPerformed(final ActionEvent e) {
    final Portfolio tbl = (Portfolio) tableRef.get();

    if (tbl == null) return;

    final List<ContractID> conids = AppServices.toContractIds(tbl.getPivotTable().getMeasureValues("[Measures].[ConId]", false));

    // Only a null result stops the copy. An empty list still goes on and passes an empty array.
    if (conids == null) return;

    // The zero-length array lets toArray allocate an array of the right size.
    final ContractID[] cids = conids.toArray(new ContractID[0]);

    LogWriter.Info(this, "Copy contracts", Arrays.toString(cids));

    Directory.getInstance().getIaAdapter().copySelectedContracts(cids);
  }
}
