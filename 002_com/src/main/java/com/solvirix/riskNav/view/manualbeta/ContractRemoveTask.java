/*
 * Deferred task for a removed contract; it calls removeItemOf on the relay's AccordionPanel2 and
 * then refreshAll on the same panel, in that order.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

class ContractRemoveTask implements Runnable{
   final ContractID contractId;
   final ContractEventRelay owner;

   ContractRemoveTask(ContractEventRelay contractEventRelay, ContractID contractId1){
      this.owner = contractEventRelay;
      this.contractId = contractId1;
   }

   @Override
   public void run() {
      owner.owner.removeItemOf(owner.owner,contractId);
      owner.owner.refreshAll(owner.owner);
   }
}
