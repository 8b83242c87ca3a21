/*
 * Deferred task queued by ContractEventRelay when a contract is added; running it passes the
 * relay's AccordionPanel2 and the added id to reloadItemOf.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

class ContractAddTask implements Runnable{
   final ContractID contractId;
   final ContractEventRelay owner;

   ContractAddTask(ContractEventRelay contractEventRelay, ContractID contractId){
      this.owner = contractEventRelay;
      this.contractId = contractId;
   }
   @Override
   public void run() {
      owner.owner.reloadItemOf(owner.owner,contractId);
   }
}
