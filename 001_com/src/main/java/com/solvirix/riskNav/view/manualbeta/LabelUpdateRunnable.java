/*
 * Stores an arrived label in its ContractLabelCache and notifies both kinds of listener.
 */
package com.solvirix.riskNav.view.manualbeta;

class LabelUpdateRunnable implements Runnable {
   final String label;
   final LabelCallback callback;
   
   LabelUpdateRunnable(LabelCallback callback,String label){ 
      this.callback = callback;
      this.label = label;
   }
   

   @Override
   public void run() {
      // A null label leaves the id in the pending set, so the cache will not query that contract
      // again.
      if ( label == null ) {
         return;
      }

      // Label listeners run before the label is stored; change listeners run after.
      callback.owner.fireLabelChanged();
      ContractLabelCache.labelsOf( callback.owner ).put( LabelCallback.getContractId(callback), label );
      ContractLabelCache.pendingLabelsOf( callback.owner ).remove( LabelCallback.getContractId(callback));
      callback.owner.fireStateChanged();
   }
}
