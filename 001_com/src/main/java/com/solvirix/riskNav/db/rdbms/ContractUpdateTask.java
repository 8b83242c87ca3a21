/*
 * Runnable that carries one contract's size change (key, row index and row count) to the owner's
 * equity state, then passes an optional callback and its timeout to Messages.runAfter.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.Messages;

class ContractUpdateTask implements Runnable {

   final ContractID contractId;
   final String key;
   /**
    * Row index and count are forwarded as given; no range check is made here.
    */
   final int rowIndex;
   final int rowCount;
   final Runnable callback;
   final long timeout;
   final RiskUpdater owner;

   ContractUpdateTask(RiskUpdater owner, ContractID contractId, String key, int rowIndex, int rowCount, Runnable callback, long timeout) {
      this.owner = owner;
      this.contractId = contractId;
      this.key = key;
      this.rowIndex = rowIndex;
      this.rowCount = rowCount;
      this.callback = callback;
      this.timeout = timeout;
   }

   @Override
   public void run() {
      boolean skipChecks = RiskDatabase.isSkipChecks();
      // The equity state is looked up when the task runs, not when it is built, so it reflects the
      // owner's state at that point.
      RiskUpdater.getEquityStateOf(owner).updateSizeChange(contractId, key, rowIndex, rowCount);
      if (skipChecks || (callback != null)) {
         Messages.runAfter(callback, timeout);
      }
   }
}
