/*
 * Deferred task queued by ContractEventRelay on a link change; running it passes only the first
 * contract id of the linked pair to the panel's expandItemOf.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

class ContractChangeTask implements Runnable{
   final ContractID contractId;
   final ContractEventRelay owner;

   ContractChangeTask(ContractEventRelay contractEventRelay, ContractID contractId1){
      this.owner = contractEventRelay;
      this.contractId = contractId1;
   }

   @Override
   public void run() {
         owner.owner.expandItemOf(owner.owner,contractId);

   }
}
