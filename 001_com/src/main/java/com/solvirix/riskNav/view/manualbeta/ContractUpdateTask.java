/*
 * Runnable that opens the accordion item for a contract; ContractEventForwarder schedules it on
 * link changes, passing the old contract id.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

class ContractUpdateTask implements Runnable {
   final ContractID contractId;
   final ContractEventForwarder owner;
   
   ContractUpdateTask(ContractEventForwarder owner,ContractID contractId){ 
      this.owner = owner;
      this.contractId = contractId;
   }
   

   @Override
   public void run() {
      BetaAccordion.openItem( owner.model, contractId );
   }
}
