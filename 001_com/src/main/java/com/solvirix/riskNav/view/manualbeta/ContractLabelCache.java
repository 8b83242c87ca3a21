/*
 * Caches display labels per contract, filling gaps first from ContractLookup and otherwise by an
 * asynchronous query whose answer arrives through LabelCallback and LabelUpdateRunnable. The
 * pending set keeps at most one query in flight per contract until a label is stored. Label
 * listeners and change listeners share one EventListenerList and are fired by LabelUpdateRunnable
 * once a queried label arrives.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import riskenv.Directory;

class ContractLabelCache {
   private final EventListenerList listenerList = new EventListenerList();
   private final Map<ContractID, String> labels = new HashMap<ContractID, String>();
   /**
    * A synchronized set, unlike the labels map.
    */
   private final Set<ContractID> pendingLabels = Collections.synchronizedSet( new HashSet<ContractID>() );

   public ContractLabelCache() {
   }

   public void addChangeListener( ChangeListener listener ) {
      listenerList.add( ChangeListener.class, listener );
   }

   public void addLabelListener( CacheChangeListener listener ) {
      listenerList.add( CacheChangeListener.class, listener );
   }

   protected void fireLabelChanged() {
      ChangeEvent event = new ChangeEvent( this );
      CacheChangeListener[] listeners = listenerList.getListeners( CacheChangeListener.class );
      for ( CacheChangeListener listener : listeners ) {
         listener.onLabelChanged( event );
      }
   }

   protected void fireStateChanged() {
      ChangeEvent event = new ChangeEvent( this );
      ChangeListener[] listeners = listenerList.getListeners( ChangeListener.class );
      for ( ChangeListener listener : listeners ) {
         listener.stateChanged( event );
      }
   }

   public void putLabel( ContractID contractId, String label ) {
      // First label wins: an existing entry is never overwritten here.
      if ( labels.containsKey( contractId ) ) {
         return;
      }

      labels.put( contractId, label );
   }

   /**
    * Returns null when the contract is neither cached nor found by ContractLookup; a query is then
    * started, and a later call returns the label once it has been stored.
    */
   public String getLabel( ContractID contractId ) {
      String result = labels.get( contractId );

      if ( result != null ) {
         return result;
      }

      ContractPosition contract = ContractLookup.findContract( contractId );

      if ( contract == null ) {
         requestLabel( contractId );
      }
      else {
         result = contract.getLabel();
         labels.put( contractId, result );
      }

      return result;
   }

   private void requestLabel( ContractID contractId ) {
      if ( labels.containsKey( contractId ) ) {
         return;
      }

      // add returns false for an id already pending, so repeated getLabel calls issue only one
      // query per contract.
      if ( pendingLabels.add( contractId ) ) {
         LabelCallback callback = new LabelCallback( this, contractId );

         Directory.getInstance().getIaAdapter()
         .getJConQueryToolAdapter()
         .getLabelAsynchronously( contractId.getConid(), callback );
      }
   }

   public Map<ContractID, String> getLabels() {
      return new HashMap<>( this.labels );
   }

   /**
    * These give LabelUpdateRunnable the live map and set, unlike the copy returned by getLabels.
    */
   static Map labelsOf( ContractLabelCache cache ) {
      return cache.labels;
   }

   static Set pendingLabelsOf( ContractLabelCache cache ) {
      return cache.pendingLabels;
   }
}
