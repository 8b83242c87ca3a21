package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import riskenv.Directory;

/**
 * Caches contract labels, resolving them from TpsRegistry or, failing that, by an asynchronous
 * request whose result arrives through LabelRetriever.
 */
class LabelCache {
   private final EventListenerList listeners = new EventListenerList();
   /**
    * Labels, once stored, are never replaced by setLabel; only the async update path overwrites an
    * entry.
    */
   private final Map<ContractID, String> labels = new HashMap<>();
   /**
    * Synchronized because requestLabel may add while the update task removes from another thread.
    */
   private final Set<ContractID> pendingRequests = Collections.synchronizedSet(new HashSet<>());

   /**
    * Constructor for LabelCache.
    */
   public LabelCache() {
   }

   /**
    * Add a change listener that is notified when a pending label request has completed.
    *
    * @param listener change listener
    */
   public void addChangeListener(ChangeListener listener) {
      listeners.add(ChangeListener.class, listener);
   }

   /**
    * Add a label listener that listens for label changes.
    * @param q Label listener
    */
   public void addLabelListener(LabelsChangeListener q) {
      listeners.add(LabelsChangeListener.class, q);
   }

   /**
    * Fired before the label is stored, so listeners reading labels here still see the old (absent)
    * entry.
    */
   protected void fireLabelsChanged() {
         ChangeEvent ce = new ChangeEvent(this);
         for (LabelsChangeListener listener : listeners.getListeners(LabelsChangeListener.class))
            listener.labelsChanged(ce);
      }

   /**
    * Fire an event indicating that a pending label request has completed
    */
   protected void fireStateChanged() {
      ChangeEvent ce = new ChangeEvent(this);
      for (ChangeListener l : listeners.getListeners(ChangeListener.class))
         l.stateChanged(ce);
   }

   /**
    * Set the label cache entry for a given contract id, unless an entry already exists
    *
    * @param contractId Contract ID
    * @param label      Label
    */
   public void setLabel(ContractID contractId, String label) {
      // First writer wins; a later setLabel for the same contract is ignored.
      if (labels.containsKey(contractId)) return;
      labels.put(contractId, label);
   }

   /**
    * Retrieve a label given the contract id. First calls TpsRegistry to look up the contract. If the contract
    * is not found locally, sends an asynchronous request for the label which will refresh the label upon
    * arrival. This function may return null.
    * @param contractId Contract ID
    * @return Label
    */
   public String getLabel(ContractID contractId) {
      String label = labels.get(contractId);
      if (label == null) {
         // Not cached yet; a registry hit is stored so the registry is consulted only once per
         // contract.
         TpsContract contract = TpsRegistry.findContract(contractId);
         if (contract == null) {
            // Returns null this time; the label arrives later and listeners are notified then.
            requestLabel(contractId);
         }else {
            label = contract.getLabel();
            labels.put(contractId, label);
         }
      }
      return label;
   }
   /**
    * Requests an updated label for the given contract id.
    * Requests for a contract id that is already cached or pending are ignored.
    *
    *@param contractId Contract id
    */
   private void requestLabel(ContractID contractId) {
      if (labels.containsKey(contractId))
         return;

      // add returns false for a contract already pending, so each contract has at most one request
      // in flight.
      if (pendingRequests.add(contractId)) {
         LabelRetriever labelRetriever = new LabelRetriever(this,contractId);
         Directory.getInstance().getIaAdapter().getJConQueryToolAdapter()
               .getLabelAsynchronously(contractId.getConid(), labelRetriever);
      }
   }

   public Map<ContractID, String> getLabels() {
      // Copy so callers cannot change the cache through the returned map.
      return new HashMap<>(labels);
   }

   /**
    * Gives LabelUpdateTask direct write access to the live map, bypassing the first-writer rule of
    * setLabel.
    */
   static Map<ContractID, String> labelMapOf(LabelCache cache) {
      return cache.labels;
   }

   static Set<ContractID> pendingSetOf(LabelCache cache) {
      return cache.pendingRequests;
   }
}
