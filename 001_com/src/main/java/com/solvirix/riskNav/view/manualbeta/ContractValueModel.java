/*
 * Layers per-contract beta edits over a BetaStore: set values, overrides that differ from the
 * store, and ids marked dirty, while pendingIds records each set, overridden or reset contract in
 * first-touch order. takeSnapshot packs values and overrides into a ManualBetaChanges together
 * with the dirty ids and empties the three edit collections, while pendingIds is left as it is.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Objects;
import com.solvirix.riskNav.model.BetaStore;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tracks manual edits to betas per contract on top of the BetaStore values.
 */
class ContractValueModel extends BooleanStateModel {
   private BetaStore model;

   private final Map<ContractID, Double> contractValues = new HashMap<ContractID, Double>();
   private final Map<ContractID, Double> overrides = new HashMap<ContractID, Double>();
   private final Set<ContractID> dirtyIds = new HashSet<ContractID>();
   private Set<ContractID> pendingIds = new LinkedHashSet<ContractID>();

   public ContractValueModel( BetaStore model ) {
      this.model = model;
   }

   public ContractID getCurrentContractId() {
      return model.contract();
   }

   public BetaStore getModel() {
      return model;
   }

   public Double getOverride( ContractID contractId ) {
      return overrides.get( contractId );
   }

   private void markPending( ContractID contractId ) {
      // LinkedHashSet keeps first-insertion order, which is the order getPendingIds returns.
      if ( pendingIds.contains( contractId ) )
         return;

      pendingIds.add( contractId );
   }

   public void setValue( ContractID contractId, Double bid ) {
      contractValues.put( contractId, bid );
      // A set value replaces any override and dirty mark for the contract.
      overrides.remove( contractId );
      dirtyIds.remove( contractId );
      markPending( contractId );
   }

   public void setOverride( ContractID contractId, Double override ) {
      Double hedgeValue = model.get( contractId );

      // Objects.equals treats two nulls as equal; e.g. with the store at 1.2, an override of 1.2
      // removes the override and 1.5 stores it.
      if ( !Objects.equals( hedgeValue, override ) ) {
         overrides.put( contractId, override );
         dirtyIds.remove( contractId );
      } else {
         overrides.remove( contractId );
      }

      markPending( contractId );
   }

   public void clearDirty( Collection<ContractID> toClean ) {
      dirtyIds.removeAll( toClean );
   }

   public void reset(ContractID contractId) {
      overrides.remove( contractId );
      dirtyIds.remove( contractId );
      contractValues.remove(contractId);
      markPending(contractId);
   }

   /**
    * Marking dirty drops the contract's value and override and takes it out of pendingIds.
    */
   public void markDirty(ContractID contractId) {
      overrides.remove(contractId);
      dirtyIds.add(contractId);
      contractValues.remove(contractId);
      pendingIds.remove( contractId );
   }

   public Map<ContractID, Double> getValues() {
      return Collections.unmodifiableMap( contractValues );
   }

   public boolean isDirty(ContractID contractId) {
      return dirtyIds.contains( contractId );
   }

   public Map<ContractID, Double> getMergedValues() {
      // Entries set via setValue take the place of the store's values; overrides are not included.
      Map<ContractID, Double> merged = model.asMap();
      merged.putAll( contractValues );
      return merged;
   }

   public ManualBetaChanges takeSnapshot() {
      Map<ContractID, Double> snapshot = new HashMap<>( contractValues );
      // Applied after the values, an override wins when both exist for the same id.
      snapshot.putAll( overrides );
      ManualBetaChanges changes = new ManualBetaChanges( snapshot, dirtyIds );
      overrides.clear();
      dirtyIds.clear();
      contractValues.clear();

      return changes;
   }

   public ContractID[] getPendingIds() {
      return pendingIds.toArray( new ContractID[pendingIds.size()] );
   }
}
