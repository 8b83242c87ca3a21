/*
 * Turns contract model events into Runnable tasks scheduled through Messages.runLater, each of
 * which calls a static BetaAccordion operation on the shared accordion. The listener methods never
 * touch the accordion themselves, so the work happens only when Messages runs the tasks.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.ContractListener;
import com.solvirix.riskNav.util.Messages;

class ContractEventForwarder implements ContractListener {
   final BetaAccordion model;
   
   ContractEventForwarder(BetaAccordion model){ 
      this.model = model;
   }
   

   @Override
   public void onContractAdded( ContractID contractId ) {
      Messages.runLater( new AddContractTask( this, contractId ), -100L );
   }

   @Override
   public void onContractRemoved( ContractID contractId ) {
      Messages.runLater( new RemoveContractTask( this, contractId ), -100L );
   }

   @Override
   public void onAmountChanged( ContractID oldContractId, ContractID newContractId, double correlation ) {
      // The correlation is dropped; only the two ids reach updateItemContract.
      Messages.runLater( new ContractPairChangeTask( this, oldContractId, newContractId ), -100L );
   }

   @Override
   public void onLinkChanged( ContractID oldContractId, ContractID newContracdId ) {
      // Only the old id is kept, so this ends in the same openItem call as onContractUpdated.
      Messages.runLater( new ContractUpdateTask( this, oldContractId ), -100L );
   }

   @Override
   public void onContractUpdated( ContractID contractId ) {
      Messages.runLater( new ContractRefreshTask( this, contractId ), -100L );
   }

}
