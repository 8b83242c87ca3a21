/*
 * Runnable that removes a contract's item from the accordion and then refreshes the whole
 * accordion; ContractEventForwarder schedules it on contract removal.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

class RemoveContractTask implements Runnable {
   final ContractID contractId;
   final ContractEventForwarder owner;
   
   RemoveContractTask(ContractEventForwarder owner,ContractID contractId){ 
      this.owner = owner;
      this.contractId = contractId;
   }
   

   @Override
   public void run() {
      BetaAccordion.removeItem( owner.model, contractId );
      BetaAccordion.refreshAll( owner.model );
   }
}
