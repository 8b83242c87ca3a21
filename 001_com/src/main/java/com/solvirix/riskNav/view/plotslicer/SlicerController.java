/*
 * Links the portfolio's current tab model and TPS manager to the slicer views. It tracks the
 * selected slicer ids, keeps a snapshot for each slicer setting, and holds a SlicerDataStore of
 * computed range bounds. setSelected records the ids, enables only the matching settings,
 * registers this controller as slicer filter on the TPS manager and queues a DefaultSelectionTask;
 * reset empties the selection and runs that queued task once. onSelectionChanged merges new data
 * only for the current filter and schedules a pivot refresh when the data changed. computeValue
 * reads bounds back from the store and falls back to RangeBounds.EMPTY.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.ProductPortfolio;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.tps.AbstractTpsManager;
import com.solvirix.riskNav.model.tps.ExpirySelection;
import com.solvirix.riskNav.model.tps.PositionFilter;
import com.solvirix.riskNav.util.Messages;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class handles all external communication with the slicer dialog
 * and between other components.
 */
public class SlicerController implements PlotSlicerView {
   /**
    * Shared immutable empty id set, used by reset and DefaultSelectionTask to mean that no slicer
    * is selected.
    */
   private static final Set<SlicerId> emptySlicerIds = Collections.emptySet();
   private final ProductPortfolio db;
   /**
    * Latest snapshot for each slicer id; replaceStates rebuilds it from the tab model, so it holds
    * only slicers present there.
    */
   private final Map<SlicerId, SlicerSnapshot> slicerStates = new EnumMap<>(SlicerId.class);
   private final Set<SlicerId> selectedSlicers = EnumSet.noneOf(SlicerId.class);
   private final SlicerDataStore notifier = new SlicerDataStore();
   /**
    * Holds at most one queued task: scheduleUpdate overwrites any earlier one, and runPendingTask
    * takes and clears it in one step.
    */
   private final AtomicReference<Runnable> pendingTask = new AtomicReference<>();

   public SlicerController(ProductPortfolio db) {
      this.db = db;
   }

   @Override
   public RangeBounds computeValue(SlicerId id, ExpirySelection exp, SlicerValue<?> symbol) {
      TabModel model = getModel();
      if (model == null)
         return RangeBounds.EMPTY;
      // The snapshot comes from the live tab model, not from slicerStates, so the lookup uses
      // current values.
      SlicerSnapshot state = findState(id, model);
      if (state == null)
         return RangeBounds.EMPTY;
      // Each missing step (no model, no setting with this id, no stored bounds) yields EMPTY,
      // never null.
      RangeBounds bounds = notifier.get2(state, exp, symbol);
      if (bounds == null)
         return RangeBounds.EMPTY;
      return bounds;
   }

   private SlicerSnapshot findState(SlicerId id, TabModel model) {
      // Returns a snapshot of the first setting with this id, or null when none matches.
      for (SlicerSetting slicer : model.getSlicers()) {
         if (slicer.getSlicerId() != id)
            continue;
         return slicer.snapshot();
      }
      return null;
   }

   @Override
   public void update(SlicerSetting setting, Object source) {
      TabModel model = getModel();
      if (model == null)
         return;
      List<SlicerSetting> slicers = model.getSlicers();
      // A setting whose id is not among the tab model's slicers is ignored.
      if (!containsSlicer(slicers, setting))
         return;
      // putState passes the previous snapshot for this id to notifier.remove; for example, if
      // slicer X moved from 1.00 to 2.00, the entry for X:1.00 is dropped, and replaceStates then
      // resyncs every snapshot.
      putState(setting);
      replaceStates(slicers);

   }

   @Override
   public void onDetach() {
   }

   private boolean containsSlicer(List<SlicerSetting> slicers, SlicerSetting setting) {
      for (SlicerSetting candidate : slicers) {
         // Matches by id only, so a different instance with the same id still counts.
         if (candidate.getSlicerId().equals(setting.getSlicerId()))
            return true;
      }
      return false;
   }

   private void putState(SlicerSetting setting) {
      SlicerSnapshot original = slicerStates.put(setting.getSlicerId(), setting.snapshot());
      if (original == null)
         return;
      dispatch(original);
   }

   private void replaceStates(List<SlicerSetting> slicers) {
      slicerStates.clear();
      for (SlicerSetting slicer : slicers) {
         slicerStates.put(slicer.getSlicerId(), slicer.snapshot());
      }
   }

   @Override
   public void onSelectionChanged(PositionFilter currentSelection, SlicerDataStore newSlicers) {

      PositionFilter selection = getSelection();
      // ignore notifications that belong to a different selection
      if (selectionDiffers(selection, currentSelection))
         return;

      // Snapshots are resynced before the merge so that buildSlicerStates sees current values.
      TabModel selected = getModel();
      if (selected != null)
         replaceStates(selected.getSlicers());

      // Equality is tested before merge because merge changes the store; only a real difference
      // schedules the pivot refresh.
      boolean same = notifier.equals(newSlicers);
      notifier.merge(newSlicers, buildSlicerStates());
      if (!same)
         scheduleRefresh();
   }

   private Map<SlicerId, SlicerSnapshot> buildSlicerStates() {
      Map<SlicerId, SlicerSnapshot> filters = new EnumMap<>(SlicerId.class);
      // Only selected ids go in, and a selected id with no snapshot maps to null.
      for (SlicerId slicer : selectedSlicers) {
         filters.put(slicer, slicerStates.get(slicer));
      }
      return filters;
   }

   @Override
   public void setSelected(Set<SlicerId> ids) {
      setSelectedSlicers(ids);
      applySelection(ids);
      scheduleUpdate(ids);
   }

   private void setSelectedSlicers(Set<SlicerId> ids) {
      selectedSlicers.clear();
      selectedSlicers.addAll(ids);
   }

   private void applySelection(Set<SlicerId> ids) {
      TabModel model = getModel();
      if (model == null)
         return;
      for (SlicerSetting setting : model.getSlicers()) {
         // Each setting is enabled exactly when its id is in ids; setEnabled notifies its
         // listeners only on an actual change.
         setting.setEnabled(ids.contains(setting.getSlicerId()));
      }
   }

   protected void scheduleUpdate(Set<SlicerId> ids) {
      AbstractTpsManager model = db.getModel();
      // The queued task later calls setSlicerFilter again with a null owner and no ids.
      model.setSlicerFilter(this, ids);
      pendingTask.set(new DefaultSelectionTask(this, model));
   }

   @Override
   public void reset() {
      // The filter itself is reset only if setSelected has queued a task since the last run.
      setSelectedSlicers(emptySlicerIds);
      applySelection(emptySlicerIds);
      runPendingTask();
   }

   protected void runPendingTask() {
      // getAndSet takes and clears in one step, so two callers cannot both run the same task.
      Runnable task = pendingTask.getAndSet(null);
      if (task == null)
         return;

      task.run();
   }

   @Override
   public void dispose() {
      // Empties the data store; snapshots and the selection are left as they are.
      clearListeners();
   }

   private void dispatch(SlicerSnapshot snapshot) {
      notifier.remove(snapshot);
   }

   private boolean selectionDiffers(PositionFilter selection, PositionFilter currentSelection) {
      // Two null filters count as the same selection; otherwise equals decides.
      if (selection == null)
         return currentSelection != null;
      return !selection.equals(currentSelection);
   }

   private void clearListeners() {
      notifier.clear();
   }

   protected TabModel getModel() {
      Portfolio context = db.getContext();
      RiskNavContext model = context == null ? null : context.getContext();
      return model == null ? null : model.getTabModel();
   }

   void scheduleRefresh() {
      Portfolio context = db.getContext();
      RiskNavContext model = context == null ? null : context.getContext();
      // Passes the context's timeout value to Messages.schedule with the refresh task; without a
      // context nothing is scheduled.
      if (model != null)
         Messages.schedule(new PivotRefreshTask(this), model.getTimeoutMillis().longValue());
   }

   private PositionFilter getSelection() {
      TabModel model = getModel();
      return model == null ? null : model.getFilter();
   }

   static Set<SlicerId> getEmptySlicerIds() {
      return emptySlicerIds;
   }

   /**
    * Accessor that PivotRefreshTask uses to reach the portfolio.
    */
   static ProductPortfolio dbOf(SlicerController controller) {
      return controller.db;
   }
}
