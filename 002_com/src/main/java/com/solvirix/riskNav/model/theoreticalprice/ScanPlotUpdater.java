package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.ScanPlotType;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.plotslicer.AllContractsFilter;
import com.solvirix.riskNav.view.plotslicer.ContractFilter;
import com.solvirix.riskNav.view.plotslicer.DoubleRange;
import com.solvirix.riskNav.view.plotslicer.SlicerId;
import com.solvirix.riskNav.view.plotslicer.SlicerItem;
import com.solvirix.riskNav.view.plotslicer.SlicerItemSnapshot;
import com.solvirix.riskNav.view.plotslicer.SlicerObserver;
import com.solvirix.riskNav.view.plotslicer.SlicerValueCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psagg.PricescanTools.RangeReference;
import psagg.TPSAggregation.NotOverlappingException;

import riskenv.ia.PriceScan;
import riskenv.ia.TheoreticalPriceSet;

import riskpstp.DynPsConstants.VolatilityScenario;

/**
 * Helper for {@link FilteredAggregationModel}: computes the scan plot values from the model's
 * slicer snapshots and price sets and publishes them to the model's observer.
 */
class ScanPlotUpdater {

	/** Back-reference to the owning model. */
	final FilteredAggregationModel owner;

	/** Latest slicer snapshots. */
	private volatile List<SlicerItemSnapshot> slicers;

	/** True once the first price sets have been set. */
	private boolean priceSetsLoaded;

	/** Current price sets keyed by aggregation/scenario (swapped wholesale each load). */
	private Map<AggregationKey, TheoreticalPriceSet> priceSets = Collections.emptyMap();

	/**
	 * Creates the worker over the owning model.
	 */
	ScanPlotUpdater(FilteredAggregationModel owner) {
		this.owner = owner;
	}

	/**
	 *
	 * Loads the slicer snapshots from the account model unless they are already loaded.
	 *
	 */
	public void reloadSlicers() {
		// nothing to do if already loaded
		if (slicers != null)
			return;
		RiskNavContext ctx = owner.context();
		if (ctx != null)
			slicers = SlicerItem.snapshotAll(ctx.getAccountModel().getSlicers());
	}

	/**
	 *
	 * Stores a copy of the given slicer snapshots ({@code null} or empty becomes the empty list)
	 * and schedules a plot refresh.
	 *
	 * @param newSlicers The slicer snapshots exported from the observer.
	 *
	 */
	public void setSlicers(List<SlicerItemSnapshot> newSlicers) {
		// Null and empty input both collapse to the shared empty list, and a non-empty list is
		// copied, so later changes by the caller do not reach the plot; a non-null value also
		// keeps reloadSlicers from replacing it.
		slicers = (newSlicers == null) ? Collections.<SlicerItemSnapshot>emptyList(): !newSlicers.isEmpty() ? (List<SlicerItemSnapshot>)new ArrayList<SlicerItemSnapshot>(newSlicers): Collections.<SlicerItemSnapshot>emptyList();
		scheduleRefresh();
	}

	/**
	 * Schedules a background re-computation and re-population of the plot caches.
	 */
	public void scheduleRefresh() {
		// Every refresh gets a fresh sequence number from the owner's counter, so a task can be
		// matched against the newest request.
		final long seq = owner.refreshCounter.incrementAndGet();
		owner.execute(new RefreshTask(this, seq));
	}

	/**
	 * Stores the price-sets handed back by the background computation, then plots them.
	 */
	public void setPriceSets(Map<AggregationKey, TheoreticalPriceSet> priceSets) {
		// The loaded flag is set before plotting so that refresh tasks queued from now on actually
		// redraw.
		this.priceSetsLoaded = true;
		// The whole map is replaced rather than merged, so keys absent from the new map stop being
		// plotted.
		this.priceSets = priceSets;
		refreshPlot();
	}

	/**
	 * Plot repopulation into the observer's cache.
	 */
	private void refreshPlot() {
		// Plotting needs an observer, a filter and a model listener; with any of them missing
		// nothing is published.
		SlicerObserver observer = owner.getObserver();
		if (observer == null || owner.filter() == null || owner.modelListener() == null)
			return;

		// get the selected instances
		final List<SlicerItemSnapshot> selSlicers = filterSlicers(slicers, owner.getSelectedIds());
		// With no selected slicer present in the snapshots nothing is published, so the observer
		// keeps its previous cache.
		if (selSlicers.isEmpty())
			return;

		final ScanPlotType plotType = owner.filter().getPlotType();
		// Delta position plots skip all price computation but still publish, so the observer's old
		// values are cleared.
		if (plotType == ScanPlotType.DeltaPosition) {
			// delta position plots get an empty cache
			owner.publish(owner.filter(), new SlicerValueCache(), observer);
			return;
		}

		final RangeReference rangeRef = plotType.getRangeReference();
		final Set<AggregationKey> scanOrScenarios = toScenarioKeys(owner.expirySet());
		final SlicerValueCache cache = new SlicerValueCache();
		final Underlying ml = owner.modelListener();
		// In the all-positions view each generic underlying gets its own price line, and the
		// aggregated price sets are added under the all-contracts filter.
		if (ml.isAll()) {
			// all positions - combine price lines per generic underlying
			for (ContractID conid: owner.portfolioSource().getPrimaryHierarchy().getGenericUnderlyingConids())
				plotContract(conid, scanOrScenarios, selSlicers, rangeRef, cache);
			plotPriceSets(scanOrScenarios, selSlicers, cache);
		} else
			// an instance/group - view: show only its own price line
			plotContract(ml.getContractId(), scanOrScenarios, selSlicers, rangeRef, cache);
		owner.publish(owner.filter(), cache, observer);
	}

	/**
	 *
	 * Maps the expiry keys to keys of the first plot aggregation type and the uncoordinated volatility scenario.
	 *
	 * @param scanKeys Scan keys (one per expiry / rollover).
	 *
	 * @return The aggregation/scenario keys to plot.
	 */
	private Set<AggregationKey> toScenarioKeys(Set<ExpirySelector> scanKeys) {
		// one aggregation type at a time: the model's first plot aggregation type, with the uncoordinated scenario
		final PlotAggregationType aggrType = owner.getPlotAggregationTypes().get(0);
		// Every key shares the same aggregation type, reference contract and scenario; only the
		// expiry selector varies, so the set holds one key per expiry.
		final ContractID referenceContractId = owner.referenceContractOf();
		Set<AggregationKey> res = new HashSet<AggregationKey>(scanKeys.size());
		for (ExpirySelector scanKey: scanKeys)
			res.add(AggregationKey.of(aggrType, scanKey, referenceContractId, VolatilityScenario.Uncoordinated));
		return res;
	}

	/**
	 *
	 * Filters the underlying slicers according to the filter settings
	 *
	 * @param underlyingSlicers the currently known set of slicers for the underlying
	 *
	 * @param selected the currently selected slicers
	 *
	 * @return The filtered list
	 */
	private List<SlicerItemSnapshot> filterSlicers(List<SlicerItemSnapshot> underlyingSlicers, Set<SlicerId> selected) {
		if (underlyingSlicers == null || underlyingSlicers.isEmpty() || selected == null || selected.isEmpty())
			return Collections.<SlicerItemSnapshot>emptyList();
		// The result keeps the order of the snapshots, not that of the selection; the size hint is
		// only the upper bound.
		List<SlicerItemSnapshot> filtered = new ArrayList<SlicerItemSnapshot>(selected.size());
		for (SlicerItemSnapshot item: underlyingSlicers)
			if (selected.contains(item.getId()))
				filtered.add(item);
		return filtered;
	}

	/**
	 * Populates slicer price data for every known scenario in the background price-sets.
	 *
	 * @param scanOrScenarios Scan keys matching the currently-selected expiries.
	 * @param selSlicers Underlying slicers whose prices are computed.
	 * @param cache Cache handed to the observer.
	 */
	private void plotPriceSets(Set<AggregationKey> scanOrScenarios, List<SlicerItemSnapshot> selSlicers, SlicerValueCache cache) {
		for (AggregationKey scanOrScenario: scanOrScenarios) {
			// coordinated scenario 2 is not plotted
			if (scanOrScenario.getScenario() == VolatilityScenario.CoordinatedScenario2)
				continue;
			TheoreticalPriceSet ps = priceSets.get(scanOrScenario);
			// A reference price of 0 is passed here because these price sets are not tied to one
			// contract's price.
			Map<SlicerItemSnapshot, DoubleRange> reValues = computeSlicerPrices(ps, selSlicers, 0);
			cache.putAll(selSlicers, scanOrScenario.getScanSet(), AllContractsFilter.ALL, reValues);
		}
	}

	/**
	 * Populates the price-line cache for one contract against every selected scenario.
	 *
	 * @param contractId ID of the contract whose prices are plotted (may differ from the model's contract in ALL view).
	 * @param scanOrScenarios Scan keys matching the currently-selected expiries.
	 * @param selSlicers Underlying slicers whose prices are computed.
	 * @param rangeRef Range reference of the plot type.
	 * @param cache Cache handed to the observer.
	 */
	private void plotContract(ContractID contractId, Set<AggregationKey> scanOrScenarios, List<SlicerItemSnapshot> selSlicers, RangeReference rangeRef,
			SlicerValueCache cache) {
		// Without a registry no reference price is known, so the contract is skipped entirely.
		final TpsRegistry registry = Messages.registry();
		if (registry == null)
			return;
		// reference price of the contract
		final double referencePrice = registry.priceOf(contractId);
		final ContractFilter filter = new ContractFilter(contractId);
		for (AggregationKey scanOrScenario: scanOrScenarios)
			plotScenario(contractId, selSlicers, rangeRef, referencePrice, scanOrScenario, filter, cache);
	}

	/**
	 * Populates the price-line cache for one contract against a single scenario.
	 *
	 * @param contractId The contract ID to plot.
	 * @param selSlicers The slicers to plot
	 * @param rangeRef Range reference of the plot type.
	 * @param referencePrice Price of the contract.
	 * @param scanOrScenario Aggregation type + volatility scenario / expiry selector identifying the plotted series.
	 * @param filter Contract identity the populated values are attributed to.
	 * @param cache Cache handed to the observer.
	 */
	private void plotScenario(ContractID contractId, List<SlicerItemSnapshot> selSlicers, RangeReference rangeRef, double referencePrice,
			AggregationKey scanOrScenario, ContractFilter filter, SlicerValueCache cache) {
		// A scenario whose ranges do not overlap is simply left out of the cache; the other
		// scenarios are still plotted.
		try {
			TheoreticalPriceSet ps = owner.priceSetFor(contractId, scanOrScenario, rangeRef);
			Map<SlicerItemSnapshot, DoubleRange> reValues = computeSlicerPrices(ps, selSlicers, referencePrice);
			cache.putAll(selSlicers, scanOrScenario.getScanSet(), filter, reValues);
		} catch (NotOverlappingException e) {
			// nothing to plot for this scenario
		}
	}

	/**
	 * Maps each selected slicer to its plotted {@code [dn, up]} values within one price-set.
	 *
	 * @param priceSet Theoretical price-set of one scenario.
	 * @param selSlicers Slicers whose plot points to compute.
	 * @param referencePrice Price the price-set's reference value is derived from.
	 * @return The plot point per slicer, empty when the price-set has no scan data.
	 */
	private Map<SlicerItemSnapshot, DoubleRange> computeSlicerPrices(TheoreticalPriceSet priceSet, List<SlicerItemSnapshot> selSlicers, double referencePrice) {
		PriceScan scan = (priceSet != null) ? priceSet.getPriceScan() : null;
		// A missing price set or an empty scan yields an empty map, which is still stored in the
		// cache.
		if (scan != null && !scan.isEmpty()) {
			Map<SlicerItemSnapshot, DoubleRange> reValues = new HashMap<SlicerItemSnapshot, DoubleRange>(selSlicers.size());

			final double inputReferencePrice = priceSet.getReferenceValue(referencePrice);
			for (SlicerItemSnapshot js: selSlicers) {
				final double percent = js.getValue().doubleValue();
				// Each slicer value gives a symmetric pair of points, plus and minus the same
				// percent around the reference; for 10 the range holds the values at +10 and at
				// -10.
				final double p1 = priceSet.getDomainValue(inputReferencePrice,  percent);
				final double p2 = priceSet.getDomainValue(inputReferencePrice, -percent);
				final double val1 = PriceScan.interp(scan, p1);
				final double val2 = PriceScan.interp(scan, p2);
				reValues.put(js, new DoubleRange(val1, val2));
			}
			return reValues;
		}
		return Collections.<SlicerItemSnapshot, DoubleRange> emptyMap();
	}

	boolean isPriceSetsLoaded() {
		return priceSetsLoaded;
	}

	void refreshPlotFor() {
		refreshPlot();
	}
}
