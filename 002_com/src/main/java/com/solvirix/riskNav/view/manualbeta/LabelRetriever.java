/*
 * Callback handed to the asynchronous label query by LabelCache.requestLabel. It remembers its
 * contract and, when a label arrives, queues a LabelUpdateTask instead of touching the cache
 * directly.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.Messages;

import riskenv.JConQueryToolAdapterIf;

class LabelRetriever implements JConQueryToolAdapterIf.LabelRetrieverIf {
   private final ContractID contractId;
   final LabelCache owner;

   /**
    * Receives the label for a contract asynchronously.
    * @param contractId Contract id
    */
   public LabelRetriever(LabelCache owner, ContractID contractId) {
      this.owner = owner;
      this.contractId = contractId;
   }


   public void onLabelReady(int conId, String label) {
      // Replies for any other conid are ignored.
      if (contractId.getConid() == conId) {
         Messages.runLater(new LabelUpdateTask(this,label), -100);
      }

   }

   static ContractID getContractId(LabelRetriever retriever) {
      return retriever.contractId;
   }
}
