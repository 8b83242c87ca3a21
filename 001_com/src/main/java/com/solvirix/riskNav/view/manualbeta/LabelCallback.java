/*
 * Receives the answer of an asynchronous label query for one contract and hands a matching label
 * to LabelUpdateRunnable via Messages.runLater.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.Messages;

import riskenv.JConQueryToolAdapterIf;
import riskenv.JConQueryToolAdapterIf.LabelRetrieverIf;

class LabelCallback implements JConQueryToolAdapterIf.LabelRetrieverIf {
   private final ContractID contractId;
   final ContractLabelCache owner;
   
   public LabelCallback(ContractLabelCache owner,ContractID contractId) {
      this.owner = owner;
      this.contractId = contractId;
   }

   @Override
   public void onLabelReady( int conId, String label ) {
      if ( contractId.getConid() != conId ) {
         return; // not for this LabelCallback
      }

      // The cache is not touched here; the update happens later, when the LabelUpdateRunnable
      // runs.
      Messages.runLater( new LabelUpdateRunnable( this, label ), -100L );
   }

   
   /**
    * Accessor for LabelUpdateRunnable, which stores the label under this id.
    */
   static ContractID getContractId( LabelCallback callback ){ 
      return callback.contractId;
   }
}
