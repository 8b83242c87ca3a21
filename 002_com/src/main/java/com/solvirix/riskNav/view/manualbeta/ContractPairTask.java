/*
 * Deferred task for an amount change; on run it hands the owning AccordionPanel2 the first id as
 * contractId and the second as otherId to replaceItemOf.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

class ContractPairTask implements Runnable{
   final ContractID contractId;
   final  ContractID otherId;
   final ContractEventRelay owner;

   ContractPairTask(ContractEventRelay contractEventRelay, ContractID contractId1, ContractID contractId){
      this.owner = contractEventRelay;
      this.contractId = contractId1;
      this.otherId = contractId;
   }
   @Override
   public void run() {
      owner.owner.replaceItemOf(owner.owner,contractId,otherId);
   }
}
