/*
 * Runnable that opens the accordion item for one contract; ContractEventForwarder schedules it
 * when a contract is updated.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

class ContractRefreshTask implements Runnable {
   final ContractID contractId;
   final ContractEventForwarder owner;
   
   ContractRefreshTask(ContractEventForwarder owner,ContractID contractId){ 
      this.owner = owner;
      this.contractId = contractId;
   }
   

   @Override
   public void run() {
      BetaAccordion.openItem( owner.model, contractId );
   }
}
