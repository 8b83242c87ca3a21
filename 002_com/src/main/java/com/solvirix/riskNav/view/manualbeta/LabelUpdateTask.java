/*
 * Applies an arrived label to the owning LabelCache: labels-changed listeners fire first, then the
 * label is stored, the id leaves the pending set, and change listeners fire.
 */
package com.solvirix.riskNav.view.manualbeta;

class LabelUpdateTask implements Runnable {
   final  String label;
   final   LabelRetriever retriever;
   LabelUpdateTask(LabelRetriever labelRetriever,String label){
      this.retriever = labelRetriever;
      this.label = label;
   }

   @Override
   public void run() {
      // A null label leaves the id pending, so requestLabel will not ask for it again.
      if(label == null) return;
      retriever.owner.fireLabelsChanged();
      retriever.owner.labelMapOf(retriever.owner).put(retriever.getContractId(retriever), label);
      retriever.owner.pendingSetOf(retriever.owner).remove(retriever.getContractId(retriever));
      retriever.owner.fireStateChanged();
   }
}
