/*
 * Receives contract events and turns each one into a Runnable that holds this relay and the
 * affected ids. Each Runnable is queued with Messages.runLater using the same -100 argument, so
 * the owning AccordionPanel2 is updated later rather than inside the listener callback.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.ContractListener;
import com.solvirix.riskNav.util.Messages;

class ContractEventRelay implements ContractListener {
   final AccordionPanel2 owner;

   ContractEventRelay(AccordionPanel2 owner){
      this.owner = owner;
   }

   @Override
   public void onContractAdded(ContractID contractID) {
      Messages.runLater(new ContractAddTask(this,contractID),-100);
   }

   @Override
   public void onContractRemoved(ContractID contractID) {
      Messages.runLater(new ContractRemoveTask(this,contractID),-100);
   }

   @Override
   public void onAmountChanged(ContractID contractID, ContractID contractID1, double v) {
      Messages.runLater(new ContractPairTask(this,contractID,contractID1),-100);
   }

   @Override
   public void onLinkChanged(ContractID contractID, ContractID contractID1) {
      // Only the first id is forwarded, so a link change and a contract update end in the same
      // expandItemOf call.
      Messages.runLater(new ContractChangeTask(this,contractID),-100);
   }

   @Override
   public void onContractUpdated(ContractID contractId) {
      Messages.runLater(new ContractUpdateTask(this,contractId),-100);
   }
}
