/*
 * Runnable that moves an accordion item from an old contract id to a new one via
 * updateItemContract; ContractEventForwarder creates it on amount changes.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

class ContractPairChangeTask implements Runnable {
   final ContractID oldContractId;
   final ContractID newContractId;
   final ContractEventForwarder owner;
   
   ContractPairChangeTask(ContractEventForwarder owner,ContractID oldContractId,ContractID newContractId){ 
      this.owner = owner;
      this.oldContractId = oldContractId;
      this.newContractId = newContractId;
   }
   

   @Override
   public void run() {
      BetaAccordion.updateItemContract( owner.model, oldContractId, newContractId );
   }
}
