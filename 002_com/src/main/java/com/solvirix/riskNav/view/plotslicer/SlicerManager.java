/*
 * Links the current tab's slicer items to a cache of value ranges. setSelectedIds records the ids,
 * marks the matching items active and asks the aggregation model to reload, keeping a
 * DeferredUpdate that reset later runs. onFilterChanged drops results for a stale scan filter,
 * rebuilds the snapshots, merges the delta into the cache and schedules a pivot refresh only when
 * the cache changed. The manager's methods share slicerStates, selectedIds, store and pendingTask.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.ProductPortfolio;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.ExpirySelector;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;
import com.solvirix.riskNav.util.Messages;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class SlicerManager implements PlotSlicer {
	private static final Set<SlicerId> EMPTY_IDS = Collections.emptySet();
	private final ProductPortfolio database;
	private final Map<SlicerId, SlicerItemSnapshot> slicerStates = new EnumMap<SlicerId, SlicerItemSnapshot>(SlicerId.class);
	final private Set<SlicerId> selectedIds = EnumSet.noneOf(SlicerId.class);
	final private SlicerValueCache store = new SlicerValueCache();
	private final AtomicReference<Runnable> pendingTask = new AtomicReference<>();

	public SlicerManager(ProductPortfolio database) {
		super();
		this.database = database;
	}

	/**
	 * Never returns null. The result is EMPTY when there is no tab, when no item has the id, or
	 * when the cache holds nothing for that snapshot, expiry and filter.
	 */
	@Override
	public DoubleRange valueFor(SlicerId id, ExpirySelector expiry, SlicerFilter<?> filter) {
		TabModel tab = getModel();
		if (tab == null) {
			return DoubleRange.EMPTY;
		}

		SlicerItemSnapshot item = findSnapshot(id, tab);
		if (item == null) {
			return DoubleRange.EMPTY;
		}

		DoubleRange range = store.getValue(item, expiry, filter);
		return range != null ? range : DoubleRange.EMPTY;
	}

	/**
	 * Builds a fresh snapshot of the first item with a matching id. It does not use slicerStates,
	 * so it always sees the live value.
	 */
	private SlicerItemSnapshot findSnapshot(SlicerId id, TabModel tab) {
		for (SlicerItem slicerItem : tab.getSlicerItems()) {
			if (slicerItem.getId() == id)
				return slicerItem.snapshot();
		}
		return null;
	}

	/**
	 * Items whose id is not in the current tab are ignored. For a known id, the cache entries for
	 * its previous snapshot are dropped before every snapshot is rebuilt.
	 */
	@Override
	public void onItemChanged(SlicerItem item, Object source) {
		TabModel tab = getModel();
		if (tab == null) {
			return;
		}

		List<SlicerItem> items = tab.getSlicerItems();
		if (containsItem(items, item)) {
			putItem(item);
		} else {
			return;
		}
		loadItems(items);
	}

	@Override
	public void onReset() {
	}

	private boolean containsItem(List<SlicerItem> items, SlicerItem item) {
		boolean contains = false;
		for (SlicerItem slicerItem : items) {
			if (slicerItem.getId().equals(item.getId())) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * put returns the previous snapshot for the id. addSnapshot then removes that snapshot's
	 * entries from store, so stale ranges are not served.
	 */
	private void putItem(SlicerItem item) {
		SlicerItemSnapshot slicerItemSnapshot = slicerStates.put(item.getId(), item.snapshot());
		if (slicerItemSnapshot != null) {
			addSnapshot(slicerItemSnapshot);
		}
	}

	private void loadItems(List<SlicerItem> items) {
		// Clearing first makes sure ids that left the tab do not keep old snapshots.
		slicerStates.clear();
		for (SlicerItem itemSnapshot : items) {
			slicerStates.put(itemSnapshot.getId(), itemSnapshot.snapshot());
		}
	}

	/**
	 * 状態更新はこのメソッドで起こる。
	 */
	@Override
	public void onFilterChanged(ScanFilter scanFilter, SlicerValueCache delta) {
		// ignore updates whose filter differs from the current one
		if (differs(currentFilter(), scanFilter)) {
			return;
		}

		// load latest
		TabModel tab = getModel();
		if (tab != null) {
			loadItems(tab.getSlicerItems());
		}

		// Comparing before the merge is required, because mergeFrom changes store.
		boolean changed = !store.equals(delta);
		store.mergeFrom(delta, copySelectedStates());
		if (!changed) {
			return;
		}

		scheduleRefresh();
	}

	// snapshots of the currently selected slicers
	private Map<SlicerId, SlicerItemSnapshot> copySelectedStates() {
		Map<SlicerId, SlicerItemSnapshot> selected = new EnumMap<SlicerId, SlicerItemSnapshot>(
				SlicerId.class);
		for (SlicerId id : selectedIds) {
			// A selected id with no snapshot maps to null here.
			selected.put(id, slicerStates.get(id));
		}
		return selected;
	}

	@Override
	public void setSelectedIds(Set<SlicerId> ids) {
		// The ids are stored and the items activated before the reload starts.
		storeSelectedIds(ids);
		applySelection(ids);
		startLoad(ids);
	}

	private void storeSelectedIds(Set<SlicerId> ids) {
		selectedIds.clear();
		selectedIds.addAll(ids);
	}

	private void applySelection(Set<SlicerId> ids) {
		TabModel tab = getModel();
		if (tab == null) {
			return;
		}
		for (SlicerItem item : tab.getSlicerItems()) {
			item.setActive(ids.contains(item.getId()));
		}
	}

	protected void startLoad(Set<SlicerId> ids) {
		BaseAggregationModel model = database.getAggregationModel();
		model.reload(this, ids);
		// Replaces any earlier pending task, so only the latest load's follow-up is kept.
		pendingTask.set(new DeferredUpdate(this, model));
	}

	@Override
	public void reset() {
		storeSelectedIds(EMPTY_IDS);
		applySelection(EMPTY_IDS);
		runPendingTask();
	}

	protected void runPendingTask() {
		// getAndSet(null) means each pending task runs at most once, even if reset is called
		// again.
		Runnable task = pendingTask.getAndSet(null);
		if (task == null) {
			return;
		}
		task.run();
	}

	@Override
	public void refresh() {
		clearStore();
	}

	private void addSnapshot(SlicerItemSnapshot snapshot) {
		store.remove(snapshot);
	}

	private boolean differs(ScanFilter left, ScanFilter right) {
		return !Objects.equals(left, right);
	}

	// /現在のstoreを初期化する。
	private void clearStore() {
		store.clear();
	}

	/**
	 * Returns null when there is no owning portfolio or it has no context. Callers treat that as
	 * "nothing to do".
	 */
	protected TabModel getModel() {
		Portfolio portfolio = database.getOwner();
		RiskNavContext context = portfolio == null ? null : portfolio.getRiskNavContext();
		if (context == null) {
			return null;
		}
		return context.getAccountModel();
	}

	/// スライサーの状態を更新するためにキューをつめる。
	void scheduleRefresh() {
		Portfolio portfolio = database.getOwner();
		RiskNavContext context = portfolio == null ? null : portfolio.getRiskNavContext();
		if (context == null) {
			return;
		}

		// The refresh is queued with the context's delay rather than run at once.
		Messages.schedule(new PivotRefreshTask(this), context.getDelay());
	}

	private ScanFilter currentFilter() {
		TabModel tab = getModel();
		return tab == null ? null : tab.getScanFilter();
	}

	static Set<SlicerId> emptyIds() {
		return EMPTY_IDS;
	}

	/**
	 * Package accessor used by PivotRefreshTask to reach the portfolio.
	 */
	static ProductPortfolio getDatabase(SlicerManager manager) {
		return manager.database;
	}
}
