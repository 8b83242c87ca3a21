/*
 * Runnable that adds one contract to the accordion behind a ContractEventForwarder when run; that
 * forwarder schedules it on each contract-added event.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

class AddContractTask implements Runnable {
   final ContractID contractId;
   final ContractEventForwarder owner;
   
   AddContractTask(ContractEventForwarder owner,ContractID contractId){ 
      this.owner = owner;
      this.contractId = contractId;
   }
   

   @Override
   public void run() {
      BetaAccordion.addContract( owner.model, contractId );
   }
}
