/*
 * Runnable that sets a contract's size under a key in the owner's equity store to the given
 * BigDecimal.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;

import java.math.BigDecimal;

class SetContractValueTask implements Runnable {

   final ContractID contractId;
   final String key;
   final BigDecimal value;
   final RiskUpdater owner;

   SetContractValueTask(RiskUpdater owner, ContractID contractId, String key, BigDecimal value) {
      this.owner = owner;
      this.contractId = contractId;
      this.key = key;
      this.value = value;
   }

   @Override
   public void run() {
      // The store is fetched when the task runs, so it reflects the owner's state at that moment
      // rather than when the task was created.
      EquityStore equityState = owner.getEquityState();
      boolean isSkipChecks = RiskDatabase.isSkipChecks();
      if (isSkipChecks || (equityState != null)) {
         equityState.updateSize(contractId, key, value);
      }
   }
}
