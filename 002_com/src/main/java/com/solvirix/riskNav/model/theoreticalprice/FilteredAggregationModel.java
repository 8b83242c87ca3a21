/*
 * Keeps the positions of one tab that pass the current filter in position hierarchies, with one
 * handler per volatility scenario plus one that takes keys with no scenario, and turns their
 * aggregations into price sets or summed delta scans for the plots. Events from the tab are
 * submitted to the executor as load tasks. loadPortfolio and loadContract fill the handlers and
 * call update. onVersionChanged then builds one entry per scenario, aggregation type and expiry,
 * and hands them to the callbacks and the slicer updater. The filter, the selected underlying and
 * the reference contract are volatile and copied into locals first, so each pass works with one
 * value of each.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.DefaultCentralPo;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.TabDataSource;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.ScanPlotType;
import com.solvirix.riskNav.model.tps.TpsSettings;
import com.solvirix.riskNav.util.AppLog;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.account.VarSummaryPanel;
import com.solvirix.riskNav.view.plotslicer.SlicerId;
import com.solvirix.riskNav.view.plotslicer.SlicerItemSnapshot;
import com.solvirix.riskNav.view.plotslicer.SlicerObserver;
import com.solvirix.riskNav.view.plotslicer.SlicerValueCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import psagg.PortfolioHierarchyTreeNode;
import psagg.PositionHierarchy;
import psagg.PricescanTools;
import psagg.PricescanTools.RangeReference;
import psagg.TPSAggregation;
import psagg.TPSAggregation.InvalidTPSException;
import psagg.TPSAggregation.MissingConversionRateException;
import psagg.TPSAggregation.NotOverlappingException;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.TheoreticalPriceSet;

import riskpstp.DynPsConstants.VolatilityScenario;

/**
 * Aggregation model of a product tab: keeps the tab's positions that pass the filter in position
 * hierarchies per expiry and volatility scenario ({@link ScenarioHandlerMap}), aggregates their
 * price scans for the selected underlying and hands the price sets to the callbacks and the
 * slicer. The subclasses say which positions of their tab pass the filter.
 */
public abstract class FilteredAggregationModel extends BaseAggregationModel {

	/**
	 * Scan settings of the portfolio; its name is what getScenarioName reports.
	 */
	final TpsSettings settings;

	/** Numbers the plot refresh requests; a request older than the newest one is dropped. */
	final AtomicLong refreshCounter = new AtomicLong();

	/**
	 * One position manager per volatility scenario, plus the uncoordinated one that takes keys
	 * without a scenario and serves the portfolio-wide lookups.
	 */
	private final ScenarioHandlerMap handlers;

	private final ScanPlotUpdater updater;

	/**
	 * Replaced only inside the task that onModelChanged submits; readers copy it to a local first,
	 * since it may change between two reads.
	 */
	private volatile ScanFilter filter;

	/**
	 * Never null: setModelListener stores ALL in place of null.
	 */
	private volatile Underlying model = Underlying.ALL;

	/**
	 * Never null: setReferenceContract stores INVALID_CONID in place of null.
	 */
	private volatile ContractID referenceContract = ContractID.INVALID_CONID;

	public FilteredAggregationModel(Portfolio portfolio, AggregatorExecutor executor) {
		super(portfolio, executor);
		this.settings = new TpsSettings(portfolio);
		this.handlers = new ScenarioHandlerMap(this);
		this.updater = new ScanPlotUpdater(this);
	}

	/** True if the position passes the tab's filter. */
	protected abstract boolean matchesPosition(ScenarioPosition position);

	/** True if every position of the tab is taken, whatever the filter. */
	protected abstract boolean usesAllPositions();

	/** Takes the plot type of a new filter; a subclass may leave some out. */
	protected void onPlotTypeChanged(ScanPlotType plotType) {
		// The default only schedules a plot refresh through the updater.
		updater.scheduleRefresh();
	}

	/** The positions of the tab. */
	protected TabDataSource getPriceCache() {
		return getPositionStore();
	}

	/** The positions of the tab in the parent portfolio, or this tab's without a parent. */
	protected TabDataSource getRootPriceCache() {
		// With a parent, the data source of the parent's tab of the same category; without one,
		// getPriceCache().
		return portfolio.hasParent() ? portfolio.getParent().getTabs().getNavContext(getTabCategory()).getTabDataSource() : getPriceCache();
	}

	/** The price set of all positions of the key's expiry, or null if there is no aggregation. */
	protected TheoreticalPriceSet buildPortfolioTPS(AggregationKey key, RangeReference refContract)
			throws NotOverlappingException, MissingConversionRateException, InvalidTPSException {
		// A null contract asks for every position of the key's hierarchy.
		return buildSubportfolioTPS(null, key, refContract);
	}

	/** The price set of the positions under the contract (all for null), or null if there is no aggregation. */
	protected TheoreticalPriceSet buildSubportfolioTPS(ContractID conid, AggregationKey key, RangeReference refContract)
			throws NotOverlappingException, MissingConversionRateException, InvalidTPSException {
		// No handler for the key's scenario means no aggregation, reported as null.
		RiskPositionManager handler = handlerOf(key);
		if (handler == null) return null;
		// Makes sure the scan set's hierarchy exists before its aggregation is looked up.
		handler.getOrCreateHierarchy(key.getScanSet(), true);
		TPSAggregation<ScenarioPosition> aggregation = handler.lookupAggregation(key.getScanSet());
		Set<PricescanTools.AggregationSetting> settings = PricescanTools.AggregationSetting.config(false, true);
		// Beta-weighted plots add BetaWeighted to the settings; other types aggregate with the
		// base settings only.
		if (key.getAggregationType() == FilterBean.PlotAggregationType.BETA_WEIGHTED) settings.add(PricescanTools.AggregationSetting.BetaWeighted);
		// A missing aggregation also gives null; otherwise the portfolio set is shifted to the
		// plot's reference.
		return aggregation == null ? null : fromReference(aggregation.getPortfolioTPS(conid, settings), conid, aggregation, refContract);
	}

	/** The set's values (all its scans) measured from the plot's reference: MODEL from the value at no move, COST from the positions' cost (in the base currency for the whole portfolio, in the underlying's own for an underlying). */
	private TheoreticalPriceSet fromReference(TheoreticalPriceSet tps, ContractID conid, TPSAggregation<ScenarioPosition> aggregation, RangeReference reference) {
		// A shift left at 0 returns the set as is, which covers an empty scan under MODEL and a
		// reference of neither kind.
		double shift = 0d;
		// MODEL takes the value at the middle point, where the move is zero; a midY of 250 lowers
		// every point by 250 so the middle reads 0.
		if (reference == RangeReference.MODEL && !tps.getPriceScan().isEmpty()) shift = tps.getPriceScan().getMidY();
		else if (reference == RangeReference.COST)
			for (ScenarioPosition p : aggregation.hierarchy().getPositions())
				if (conid == null) shift += getPositionCost(p) * getConversionRate(p.getConid(), getBaseCurrency());
				else if (conid.equals(p.getGenericUltimateUnderid())) shift += getPositionCost(p);
		if (shift == 0d) return tps;
		// A non-zero shift goes into a clone, the same amount for every scan type, so the curves
		// keep their spacing; COST with position costs 1000 and 500 subtracts 1500 from each Y.
		TheoreticalPriceSet result = tps.clone();
		for (PriceScanType type : result.getPriceScanTypes())
			result.getPriceScan(type).addToY(-shift);
		return result;
	}

	private RiskPositionManager handlerOf(AggregationKey key) {
		// A key without a scenario goes to the uncoordinated handler; otherwise to the scenario's
		// handler, which may be null.
		return key.getScenario() == null ? handlers.getUncoordinatedHandler() : handlers.getHandler(key.getScenario());
	}

	public ScanFilter getFilter() {
		return filter;
	}

	public ScanFilter getScanFilter() {
		return filter;
	}

	ScanFilter filter() {
		return filter;
	}

	Underlying getSecondaryFilter() {
		ScanFilter f = filter;
		return f == null ? null : f.getSecondaryFilter();
	}

	boolean isAllowedPosition(ScenarioPosition pos) {
		// usesAllPositions is checked first, so matchesPosition is not asked when the tab takes
		// every position.
		return usesAllPositions() || matchesPosition(pos);
	}

	/**
	 * True if the hierarchy of the expiry needs no price-set aggregation: delta position plots
	 * take no prices.
	 */
	boolean acceptsHierarchy(ExpirySelector expiry, PositionHierarchy<ScenarioPosition> hierarchy) {
		ScanFilter f = filter;
		// Depends only on the filter's plot type; a null filter accepts nothing.
		return f != null && f.getPlotType() == ScanPlotType.DeltaPosition;
	}

	/** Shows the callbacks that the tab has positions to aggregate. */
	void setReady(boolean ready) {
		setCalculating(ready);
	}

	Portfolio getPortfolio() {
		return portfolio;
	}

	RiskNavContext context() {
		Portfolio p = portfolio;
		// Null when there is no portfolio.
		return p == null ? null : p.getContext();
	}

	TheoreticalConfidenceSource getConfidenceLevel() {
		return new TheoreticalConfidenceSource(this);
	}

	TabCategory getPriceContext() {
		return getTabCategory();
	}

	SlicerObserver getObserver() {
		return getSlicer();
	}

	Underlying modelListener() {
		return model;
	}

	Set<SlicerId> getSelectedIds() {
		return getSlicerIds();
	}

	/** The expiries of the filter, or ALL without one. */
	Set<ExpirySelector> expirySet() {
		ScanFilter f = filter;
		// ALL_SET when there is no filter, the all-expiries flag is set, or the expiry set is null
		// or empty.
		return f == null || f.isAllExpiries() || f.getExpiries() == null || f.getExpiries().isEmpty() ? ExpirySelector.ALL_SET : f.getExpiries();
	}

	RiskPositionManager portfolioSource() {
		return handlers.getUncoordinatedHandler();
	}

	RiskPositionManager getAggregationSource() {
		return handlers.getUncoordinatedHandler();
	}

	ContractID referenceContractOf() {
		return referenceContract;
	}

	/**
	 * Unlike buildTps, NotOverlappingException reaches the caller here; only the other two
	 * failures become sentinel sets.
	 */
	TheoreticalPriceSet priceSetFor(ContractID conid, AggregationKey key, RangeReference rangeRef) throws NotOverlappingException {
		try {
			TheoreticalPriceSet tps = buildSubportfolioTPS(conid, key, rangeRef);
			// Null from the build, meaning no handler or no aggregation, becomes
			// NOT_AGGREGATED_TPS.
			return tps == null ? NOT_AGGREGATED_TPS : tps;
		} catch (MissingConversionRateException e) {
			return MISSING_RATE_TPS;
		} catch (InvalidTPSException e) {
			return CANNOT_AGGREGATE_TPS;
		}
	}

	void execute(Runnable task) {
		submit(task);
	}

	/** A plot refresh that came before any price set: the newest one recomputes the price sets. */
	void discardStale(long seq) {
		// Only the newest request recomputes: with the counter at 5, seq 4 is dropped and seq 5
		// calls updateLive.
		if (seq == refreshCounter.get()) updateLive();
	}

	/** Hands the slicer values to the observer on the GUI thread. */
	void publish(ScanFilter f, SlicerValueCache cache, SlicerObserver observer) {
		// The observer is called later on the GUI thread, with the filter and cache passed in
		// rather than the model's current filter.
		runOnGuiThread(() -> observer.onFilterChanged(f, cache));
	}

	@Override
	public void refreshContract(ContractID conid) {
		// The contract is loaded by a task on the executor, not on the caller's thread.
		submit(new ContractLoadTask(this, conid));
	}

	@Override
	public void onPositionsChanged() {
		submit(new PortfolioLoadTask(this));
	}

	@Override
	public void onActivated() {
		submit(new PortfolioLoadTask(this));
	}

	@Override
	public void onRebuildRequested() {
		// Listeners hear of the rebuild before the reload is queued.
		notifyPositionsRebuilt();
		submit(new PortfolioLoadTask(this));
	}

	/** Scans of contracts arrived or changed: the positions are read again (those without scans were left out). */
	@Override
	public void onContractDirty() {
		submit(new PortfolioLoadTask(this));
	}

	@Override
	public void onModelChanged(ScanFilter f) {
		// A null filter or the very same instance is ignored; an equal but new instance goes on.
		if (f == null || f == filter) return;

		submit(() -> {
			// Read and written inside the task, so the filter is only ever replaced on the
			// executor.
			ScanFilter old = filter;
			filter = f;
			// No previous filter, or one that is not sameAs the new one, reloads every position;
			// the same filter with another plot type only refreshes the plot and recomputes;
			// otherwise nothing happens.
			if (old == null || !old.sameAs(f)) {
				loadPortfolio(this);
			} else if (old.getPlotType() != f.getPlotType()) {
				onPlotTypeChanged(f.getPlotType());
				update();
			}
		});
	}

	@Override
	public void onSlicesChanged(List<SlicerItemSnapshot> slices) {
		updater.setSlicers(slices);
	}

	@Override
	public void setModelListener(Underlying m) {
		model = m == null ? Underlying.ALL : m;
		// update recomputes with the new underlying.
		update();
	}

	@Override
	public void setReferenceContract(ContractID conid) {
		referenceContract = conid == null ? ContractID.INVALID_CONID : conid;
		update();
	}

	@Override
	public ContractID getReferenceContractID() {
		return referenceContract;
	}

	@Override
	protected Underlying getModelState() {
		return model;
	}

	@Override
	protected List<FilterBean.PlotAggregationType> getPlotAggregationTypes() {
		ScanFilter f = filter;
		// No filter, or no aggregation types, gives EQUAL_PERCENTAGE_ONLY.
		return f == null || f.getAggregationTypes() == null || f.getAggregationTypes().isEmpty()
				? FilterBean.PlotAggregationType.EQUAL_PERCENTAGE_ONLY : f.getAggregationTypes();
	}

	/**
	 * Reports the worst-case VaR of the equity tab to the active VaR panel, and publishes the price
	 * sets of the current filter and underlying for the version, unless a newer version is queued
	 * or no callback shows the model.
	 */
	@Override
	protected void onVersionChanged(long newVersion) {
		// Copied once so the checks and loops below use the same filter and underlying even if
		// another thread replaces them.
		ScanFilter f = filter;
		Underlying m = model;
		RiskNavContext ctx = context(); // the window's views are asked once the window shows them: asking builds them, and the window builds them on the event thread
		VarSummaryPanel varPanel = ctx instanceof RiskNavFrame && ((RiskNavFrame) ctx).isMainViewShown() ? ctx.getVarSummaryPanel() : null;
		// Only the newest version reports, and only for the Equity tab with a VaR panel that is
		// shown and active.
		if (newVersion == versionCounter.get() && varPanel != null && varPanel.isActive() && getTabCategory() == TabCategory.Equity) getAggregationSource().reportRisk(varPanel);
		PriceScanListener scan = varListener();
		TPSAggregation<ScenarioPosition> all = getAggregationSource().lookupAggregation(ExpirySelector.ALL);
		// Worst-case VaR is published for each top-level child of the all-expiries hierarchy, then
		// the listener is told of the update.
		if (newVersion == versionCounter.get() && scan != null && scan.isActive() && all != null) {
			for (PortfolioHierarchyTreeNode n : all.hierarchy().getRoot().getChildren())
				getAggregationSource().publishWorstCaseVar(AppLog.getManager().getTpsRegistry(), ExpirySelector.ALL_SET, portfolio.getScanSettings().getConfidence(), n.getConid(), scan);
			scan.onPortfolioUpdate(this, f);
		}
		// From here on, a newer version, isActive() false, or a missing filter or underlying ends
		// the pass.
		if (newVersion != versionCounter.get() || !isActive() || f == null || m == null) return;

		boolean delta = f.getPlotType() == ScanPlotType.DeltaPosition; // the positions' delta scans, summed: no price sets
		RangeReference range = f.getPlotType().getRangeReference();
		Map<AggregationKey, TheoreticalPriceSet> sets = new HashMap<>();
		Map<AggregationKey, PriceScan> scans = new HashMap<>();
		// One key per scenario that is present and has a handler, per aggregation type and per
		// expiry: 2 scenarios, 1 type and 3 expiries give 6 keys, each filled into either scans or
		// sets.
		for (VolatilityScenario scenario : VolatilityScenario.values()) {
			if (!hasVolatilityScenario(scenario) || handlers.getHandler(scenario) == null) continue;
			for (FilterBean.PlotAggregationType type : getPlotAggregationTypes())
				for (ExpirySelector expiry : expirySet()) {
					AggregationKey key = AggregationKey.of(type, expiry, referenceContract, scenario);
					if (delta)
						scans.put(key, new PriceScanFunction(this, m).apply(key));
					else
						sets.put(key, new PortfolioTpsFunction(this, m, range).apply(key));
				}
		}
		// Delta plots publish only the scans; the slicer updater is left untouched.
		if (delta) {
			publishScans(f, m, scans);
			return;
		}
		// The state is published before the slicers are reloaded and before the updater gets the
		// new sets.
		publishState(f, m, null, sets);
		updater.reloadSlicers(); // the tab's slicers, until the slicer dialog hands others
		updater.setPriceSets(sets);
	}

	@Override
	public double getConversionRate(Currency currency) {
		Portfolio p = portfolio;
		// NaN when there is no portfolio.
		return p == null ? Double.NaN : p.getConversionRate(currency);
	}

	@Override
	public String getReferenceName() {
		return DefaultCentralPo.escape(portfolio.getName());
	}

	@Override
	public String getScenarioName() {
		return settings.getName();
	}

	/** The scenario of the position holding the contract, else the portfolio's. */
	@Override
	public String getScenarioForConid(ContractID conid) {
		PositionHierarchy<ScenarioPosition> all = handlers.getUncoordinatedHandler().getPrimaryHierarchy();
		// The predicate takes any position holding the contract; if none is found, or there is no
		// primary hierarchy, the portfolio's reference name is returned.
		ScenarioPosition pos = all == null ? null : all.findAny(conid, p -> true);
		return pos != null ? pos.getScenarioId() : getReferenceName();
	}

	@Override
	public void dumpAggregation() {
		LogWriter.Info(this, "Invoked aggregation dump", getTabCategory(), portfolio.getName(), filter);
		// The dump itself runs on the executor; only the log line is written at once.
		submit(() -> handlers.getUncoordinatedHandler().dumpDebugInfo());
	}

	/** The tab's listener of the underlyings' worst cases (the grid's Var column, active while it is ticked). */
	private PriceScanListener varListener() {
		return portfolio.getTabs().getNavContext(getTabCategory()).getPriceScanListener();
	}

	/** The positions changed: the underlyings' worst cases are taken anew. */
	private void resetWorstCases() {
		PriceScanListener scan = varListener();
		if (scan != null) scan.reset();
	}

	private AccountScope accountOf() {
		ScanFilter f = filter;
		return f == null ? AccountScope.ALL : f.getSelection();
	}

	// Accessors used by the helper tasks of this package

	/** Loads the tab's positions of the filter's account into the hierarchies and aggregates them anew. */
	static void loadPortfolio(FilteredAggregationModel model) {
		// The account is read once from the filter (ALL without one) and used for every position
		// below.
		AccountScope account = model.accountOf();
		model.resetWorstCases();
		// The handlers are stopped and refreshed before any position goes in.
		model.handlers.stopAll();
		model.handlers.refreshAll();
		double maxMove = model.getDomainRangeSpec().getMaxMove();
		for (ScenarioPosition pos : model.getPriceCache().getPositions(account)) {
			// Each contract's scan range is requested up to the domain's maximum move before its
			// position is applied to the hierarchies of its expiry.
			TpsRegistry.requestRange(pos.getContract(), maxMove);
			model.handlers.applyAll(pos.getConid(), account, ExpirySelector.of(pos.getContract().getExpiry()));
		}
		// Only after every position is placed are the handlers cleared and the filter's expiries
		// aggregated; update then recomputes.
		model.handlers.clearAll();
		for (ExpirySelector expiry : model.expirySet())
			model.handlers.applyAll(expiry, true);
		model.update();
	}

	/** Takes the contract's position into the hierarchies of its expiry and recomputes. */
	static void loadContract(FilteredAggregationModel model, ContractID conid) {
		ScenarioPosition pos = model.getPriceCache().getPositionByContract(conid);
		// A contract with no position goes to the ALL expiry.
		ExpirySelector expiry = pos == null ? ExpirySelector.ALL : ExpirySelector.of(pos.getContract().getExpiry());
		model.resetWorstCases();
		model.handlers.applyAll(conid, model.accountOf(), expiry);
		model.handlers.applyAll(conid, expiry);
		model.update();
	}

	static TheoreticalPriceSet buildTps(FilteredAggregationModel owner, Underlying model, AggregationKey key, RangeReference reference) {
		try {
			// No underlying, or ALL, aggregates the whole portfolio; otherwise only the positions
			// under the underlying's contract.
			TheoreticalPriceSet tps = model == null || model.isAll()
					? owner.buildPortfolioTPS(key, reference)
					: owner.buildSubportfolioTPS(model.getContractId(), key, reference);
			return tps == null ? NOT_AGGREGATED_TPS : tps;
		} catch (NotOverlappingException | InvalidTPSException e) {
			return CANNOT_AGGREGATE_TPS;
		} catch (MissingConversionRateException e) {
			return MISSING_RATE_TPS;
		}
	}

	/**
	 * The delta scans of the positions under the underlying (all positions for ALL), each times
	 * its size, multiplier and conversion rate, summed point by point, over the moves in percent.
	 */
	static PriceScan buildScan(FilteredAggregationModel owner, Underlying model, AggregationKey key) {
		RiskPositionManager handler = owner.handlerOf(key);
		PositionHierarchy<ScenarioPosition> hierarchy = handler == null ? null : handler.getHierarchyForScope(key.getScanSet());
		// No handler, or no hierarchy for the scan set, gives NOT_AGGREGATED_SCAN.
		if (hierarchy == null) return NOT_AGGREGATED_SCAN;

		TheoreticalPriceSource source = new TheoreticalPriceSource(owner, hierarchy);
		PriceScan sum = null;
		for (ScenarioPosition pos : hierarchy.getPositions()) {
			// With a specific underlying, positions under another generic ultimate underlying are
			// skipped.
			if (model != null && !model.isAll() && !model.getContractId().equals(pos.getGenericUltimateUnderid())) continue;
			PriceScan scan = source.getPriceScan(pos.getConid());
			Currency base = owner.getBaseCurrency(); // none set: no conversion, as the price sets' aggregation does
			double rate = base == null ? 1d : owner.getConversionRate(pos.getConid(), base);
			// Positions without a scan, with an empty scan or without a conversion rate add
			// nothing.
			if (scan == null || scan.isEmpty() || Double.isNaN(rate)) continue;
			// For example, 10 contracts, multiplier 100 and rate 1.1 give a factor of 1100.
			double factor = pos.getPositionSizeDouble() * pos.getMultiplier() * rate;
			if (sum == null) {
				// The first usable scan fixes the grid: its size, its middle index and its moves,
				// so a move of 0.05 becomes 5.
				sum = new PriceScan(scan.size(), scan.getMidIndex(), PriceScanType.PS_TYPE_DELTA);
				for (int i = 0; i < scan.size(); i++) sum.add(scan.getX(i) * 100d, 0d); // moves in percent: the plot takes a delta scan's as they are
			}
			// A scan with a different number of points than the grid is skipped rather than summed
			// out of line.
			if (scan.size() != sum.size()) continue;
			for (int i = 0; i < scan.size(); i++) sum.setY(i, sum.getY(i) + scan.getY(i) * factor);
		}
		// No usable scan gives NOT_AGGREGATED_SCAN instead of an empty sum.
		return sum == null ? NOT_AGGREGATED_SCAN : sum;
	}
}
