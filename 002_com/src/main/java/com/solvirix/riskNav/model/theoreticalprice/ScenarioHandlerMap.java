/*
 * Builds a fixed set of RiskPositionManagers for one FilteredAggregationModel, keyed by volatility
 * scenario and a dynamic flag, then routes lookups and lifecycle calls to them. Four entries
 * always exist for the uncoordinated and coordinated scenarios, and two scenario 2 entries are
 * added only under the constructor's condition. Getters return one entry, or null for a key never
 * registered. Each package-private bulk method forwards one call to the handlers, reading the
 * control flags once per call and stopping after the first handler when they are null.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Maps;
import com.ib.jolt.util.data.Tuple2;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Map;

import riskpstp.DynPsConstants.VolatilityScenario;

/** A container for scenarios, we wire all necessary information at construction time
 *
 */
public class ScenarioHandlerMap {
   /**
    * Keys pair a scenario with a dynamic flag; lookups build a fresh Tuple2, so they depend on
    * Tuple2's value equality and hash.
    */
   private final Map<Tuple2<VolatilityScenario, Boolean>, RiskPositionManager> handlers = Maps.newHashMap(6);

   /**
    * All handlers share the model passed in, and entries are only added here, so the set of
    * handlers is fixed once construction ends.
    */
   public ScenarioHandlerMap(FilteredAggregationModel delegate) {
      handlers.put(new Tuple2<>(VolatilityScenario.Uncoordinated, false),
               new RiskPositionManager(delegate, false, VolatilityScenario.Uncoordinated));
      // the dynamic uncoordinated handler runs the coordinated scenario
      handlers.put(new Tuple2<>(VolatilityScenario.Uncoordinated, true),
               new RiskPositionManager(delegate, true, VolatilityScenario.CoordinatedScenario));

      handlers.put(new Tuple2<>(VolatilityScenario.CoordinatedScenario, false),
               new RiskPositionManager(delegate, false, VolatilityScenario.CoordinatedScenario));
      handlers.put(new Tuple2<>(VolatilityScenario.CoordinatedScenario, true), 
               new RiskPositionManager(delegate, true, VolatilityScenario.CoordinatedScenario));

      // scenario 2 handlers exist only outside the volatility products tab and when enabled
      if ( (delegate.getTabCategory() != TabCategory.VolatilityProducts) && FeatureFlags.isCoordinatedScenario2Enabled() ) {
         handlers.put(new Tuple2<>(VolatilityScenario.CoordinatedScenario2, false),
               new RiskPositionManager(delegate, false, VolatilityScenario.CoordinatedScenario2));

         handlers.put(new Tuple2<>(VolatilityScenario.CoordinatedScenario2, true), 
               new RiskPositionManager(delegate, true, VolatilityScenario.CoordinatedScenario2));
      }

   }

   /**
    * Returns only non-dynamic handlers; for CoordinatedScenario2 it returns null when the scenario
    * 2 entries were not created.
    */
   public RiskPositionManager getHandler(VolatilityScenario scenario) {
      return handlers.get(new Tuple2<>(scenario, false));
   }

   public RiskPositionManager getUncoordinatedHandler() {
      return handlers.get(new Tuple2<>(VolatilityScenario.Uncoordinated, false));
   }

   public RiskPositionManager getUncoordinatedDynamicHandler() {
      return handlers.get(new Tuple2<>(VolatilityScenario.Uncoordinated, true));
   }

   public RiskPositionManager getCoordinatedHandler() {
      return handlers.get(new Tuple2<>(VolatilityScenario.CoordinatedScenario, false));
   }

   public RiskPositionManager getCoordinatedDynamicHandler() {
      return handlers.get(new Tuple2<>(VolatilityScenario.CoordinatedScenario, true));
   }

   public RiskPositionManager getCoordinated2Handler() {
      return handlers.get(new Tuple2<>(VolatilityScenario.CoordinatedScenario2, false));
   }

   public RiskPositionManager getCoordinated2DynamicHandler() {
      return handlers.get(new Tuple2<>(VolatilityScenario.CoordinatedScenario2, true));
   }

   /**
    * Both branches return a dynamic handler that runs the coordinated scenario: true selects the
    * coordinated dynamic entry, and false selects the uncoordinated dynamic one, which was built
    * with CoordinatedScenario.
    */
   public RiskPositionManager selectHandler(boolean dynamic) {
      return (dynamic) ?  getCoordinatedDynamicHandler() :getUncoordinatedDynamicHandler();
   }

   void clearAll() {
      // Read once before the loop; with null flags, only the first handler in the map's iteration
      // order gets the call.
      final String[] flags = TpsContract.getControlFlags();
      for (final RiskPositionManager rpm : handlers.values()) {
         rpm.createMainAggregation();
         if (flags == null)
            break;
      }
   }

   void refreshAll() {
      final String[] flags = TpsContract.getControlFlags();
      for (final RiskPositionManager rpm : handlers.values()) {
         rpm.initHierarchy();
         if (flags == null)
            break;
      }
   }

   void startAll() {
      final String[] flags = TpsContract.getControlFlags();
      for (final RiskPositionManager rpm : handlers.values()) {
         rpm.resetAggregations();
         if (flags == null)
            break;
      }
   }

   void stopAll() {
      final String[] flags = TpsContract.getControlFlags();
      for (final RiskPositionManager rpm : handlers.values()) {
         rpm.clearAggregations();
         if (flags == null)
            break;
      }
   }

   /**
    * The applyAll overloads differ only in the handler call: getOrCreateHierarchy here,
    * getHierarchyForScope for a selector alone, removePositions2 for a contract, updatePosition
    * for three arguments, and markDirty for a contract plus selector.
    */
   void applyAll(ExpirySelector selector, boolean isFullScan) {
      final String[] flags = TpsContract.getControlFlags();
      for (final RiskPositionManager rpm : handlers.values()) {
         rpm.getOrCreateHierarchy(selector, isFullScan);
         if (flags == null)
            break;
      }
   }

   void applyAll(ExpirySelector selector) {
      final String[] flags = TpsContract.getControlFlags();
      for (final RiskPositionManager rpm : handlers.values()) {
         rpm.getHierarchyForScope(selector);
         if (flags == null)
            break;
      }
   }


   /**
    * Removes positions for conid from each handler, dynamic and scenario 2 ones included, subject
    * to the same null-flag cutoff.
    */
   void applyAll(ContractID conid) {
      final String[] flags = TpsContract.getControlFlags();
      for (final RiskPositionManager rpm : handlers.values()) {
         rpm.removePositions2(conid);
         if (flags == null)
            break;
      }
   }

   void applyAll(ContractID conid, AccountScope filtername, ExpirySelector maxExpiry) {
      final String[] flags = TpsContract.getControlFlags();
      for (final RiskPositionManager rpm : handlers.values()) {
         rpm.updatePosition(conid, filtername, maxExpiry);
         if (flags == null)
            break;
      }
   }

   /**
    * Marks all branches dirty in each handler, again reaching only the first handler when control
    * flags are null.
    */
   void flushAll() {
      final String[] flags = TpsContract.getControlFlags();
      for (final RiskPositionManager rpm : handlers.values()) {
         rpm.setAllDirtyBranches();
         if (flags == null)
            break;
      }
   }

   void applyAll(ContractID conid, ExpirySelector tmpExpSelect) {
      final String[] flags = TpsContract.getControlFlags();
      for (final RiskPositionManager rpm : handlers.values()) {
         rpm.markDirty(conid, tmpExpSelect);
         if (flags == null)
            break;
      }
   }
}
