/*
 * Deferred task queued by ContractEventRelay when a contract is updated; running it calls the
 * panel's expandItemOf with that id, as ContractChangeTask does.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

class ContractUpdateTask implements Runnable{
   final ContractID contractId;
   final ContractEventRelay owner;

   ContractUpdateTask(ContractEventRelay contractEventRelay, ContractID contractId1){
      this.owner = contractEventRelay;
      this.contractId = contractId1;
   }

   @Override
   public void run() {
         owner.owner.expandItemOf(owner.owner,contractId);
   }
}
