/*
 * Base class for the aggregation models of one tab. Subclasses supply the hierarchy, the
 * aggregation and onVersionChanged. Work is queued on the shared AggregatorExecutor. update
 * numbers a new filter version and queues onVersionChanged with that number, while updateLive
 * queues the current number again. Subclasses report through setCalculating,
 * notifyPositionsRebuilt, publishState and publishScans, which send one GUI task per registered
 * PricingCallback through runOnGuiThread. The first callback triggers onActivated. After destroy
 * the portfolio is null, so nothing more reaches the GUI.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioStore;
import com.solvirix.riskNav.db.TabDataSource;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.plotslicer.PlotSlicer;
import com.solvirix.riskNav.view.plotslicer.SlicerId;
import com.solvirix.riskNav.view.plotslicer.SlicerItemSnapshot;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import psagg.TPSManagerIf;

import riskenv.ia.PriceScan;
import riskenv.ia.TheoreticalPriceSet;

import riskfeed.api.IssuerITF;

import riskpstp.DynPsConstants.VolatilityScenario;
import riskpstp.PscanTransporterITF;

/**
 * Common part of the aggregation models of one tab: runs their work on the shared executor,
 * numbers the filter versions, and hands the aggregated price sets to the registered callbacks
 * on the GUI thread.
 */
public abstract class BaseAggregationModel implements TPSManagerIf<ScenarioPosition> {

	/*
	 * Price sets with no valid prices, published in place of a result that could not be computed;
	 * the callers tell the cases apart by identity.
	 */
	public static final TheoreticalPriceSet EMPTY_PRICE_SET = TheoreticalPriceSet.INVALID_TPS(ContractID.INVALID_CONID);
	/**
	 * Each constant is a separate instance with the same invalid contract id, so only a ==
	 * comparison tells them apart.
	 */
	public static final TheoreticalPriceSet CANNOT_AGGREGATE_TPS = TheoreticalPriceSet.INVALID_TPS(ContractID.INVALID_CONID);
	public static final TheoreticalPriceSet MISSING_RATE_TPS = TheoreticalPriceSet.INVALID_TPS(ContractID.INVALID_CONID);
	public static final TheoreticalPriceSet NOT_AGGREGATED_TPS = TheoreticalPriceSet.INVALID_TPS(ContractID.INVALID_CONID);
	/*
	 * Empty PriceScan used in place of null
	 */
	public static final PriceScan NOT_AGGREGATED_SCAN = new PriceScan();

	/** Published when the scans do not overlap or a price set is invalid. */
	protected final TheoreticalPriceSet invalidResult = CANNOT_AGGREGATE_TPS;

	/** Published when a conversion rate is missing. */
	protected final TheoreticalPriceSet missingConversionRateResult = MISSING_RATE_TPS;

	/**
	 * Null after destroy. getPortfolioName, getBaseCurrency, getPositionStore and getPositionCost
	 * use it without a check, so they must be called before destroy.
	 */
	protected Portfolio portfolio;

	private final AggregatorExecutor executor;

	/**
	 * Fixed at construction from the portfolio's name.
	 */
	private final boolean dynamic; // true if the portfolio is driven by the OSA

	/**
	 * Copy-on-write, so the publish loops can iterate while callbacks are added or removed on
	 * another thread without a ConcurrentModificationException.
	 */
	private final List<PricingCallback> callbacks = new CopyOnWriteArrayList<>();

	/** Version of the filter; a result computed for an older version is not published. */
	protected final AtomicLong versionCounter = new AtomicLong();

	/**
	 * Volatile because it is written by the model's work and read from other threads through
	 * isCalculating.
	 */
	private volatile boolean calculating = false;

	private PlotSlicer slicer;

	/**
	 * Never null: it defaults to and resets to the empty set.
	 */
	private Set<SlicerId> slicerIds = Collections.emptySet();

	public BaseAggregationModel(Portfolio portfolio, AggregatorExecutor executor) {
		this.portfolio = portfolio;
		this.executor = executor;
		// The portfolio must not be null, since its name is read here.
		this.dynamic = OsaType.isOsaPortfolioName(portfolio.getName());
	}

	/** Runs the model's deferred start (building its hierarchy) on the executor. */
	protected void setDeferredRunner(Runnable runner) {
		submit(runner);
	}

	/** Queues the task on the executor; the tasks of a model run one after the other. */
	protected void submit(Runnable task) {
		// Without an executor the task is dropped silently.
		if (executor != null) executor.execute(task);
	}

	/**
	 * True on the executor's thread, where the model's state may be changed directly instead of
	 * through a queued task.
	 */
	protected boolean isOnExecutorThread() {
		return executor != null && executor.isCurrentThread();
	}

	protected Portfolio getRiskContext() {
		return portfolio;
	}

	protected TabDataSource getPositionStore() {
		return portfolio.getTabs().getNavContext(getTabCategory()).getTabDataSource();
	}

	/** A model is active while a callback is registered. */
	public boolean isActive() {
		return !callbacks.isEmpty();
	}

	public void setCallback(PricingCallback callback) {
		// Null and already registered callbacks are ignored.
		if (callback == null || callbacks.contains(callback)) return;

		// onActivated runs each time the list goes from empty to non-empty, including after every
		// callback was released.
		boolean first = callbacks.isEmpty();
		callbacks.add(callback);
		if (first) onActivated();
	}

	public void releaseCallback(PricingCallback callback) {
		// Releasing the last callback calls no hook; isActive simply turns false.
		callbacks.remove(callback);
	}

	/** True if a registered callback shows the given volatility scenario. */
	protected boolean hasVolatilityScenario(VolatilityScenario scenario) {
		for (PricingCallback callback : callbacks) {
			if (callback.getScenarios().contains(scenario)) return true;
		}
		return false;
	}

	/** Recomputes the result under a new version. */
	public void update() {
		// The number is taken before the task is queued. Two quick calls queue versions 5 and 6,
		// and when the task for 5 runs the counter already reads 6.
		long version = versionCounter.incrementAndGet();
		submit(() -> onVersionChanged(version));
	}

	/** Publishes the result of the current version again. */
	public void updateLive() {
		// The counter is read when this method runs, not when the task runs.
		submit(() -> onVersionChanged(versionCounter.get()));
	}

	/** Takes the slicer and the slices it selects, and recomputes. */
	public void reload(PlotSlicer slicer, Set<SlicerId> filters) {
		this.slicer = slicer;
		// EnumSet.copyOf fails on an empty collection unless it is an EnumSet, so empty input
		// takes the empty set.
		slicerIds = filters == null || filters.isEmpty() ? Collections.<SlicerId> emptySet() : EnumSet.copyOf(filters);
		// The slicer and filter are set before update, so the task queued there finds them.
		update();
	}

	protected PlotSlicer getSlicer() {
		return slicer;
	}

	protected final Set<SlicerId> getSlicerIds() {
		return slicerIds;
	}

	/** Shows the callbacks whether a calculation is running. */
	protected void setCalculating(boolean calculating) {
		this.calculating = calculating;
		for (PricingCallback callback : callbacks) {
			// The lambda captures the parameter, not the field, so a queued task shows the value
			// it was given.
			runOnGuiThread(() -> callback.setActive(this, calculating));
		}
	}

	public boolean isCalculating() {
		return calculating;
	}

	/** Tells the callbacks that the positions were rebuilt, so that they drop the old result. */
	protected void notifyPositionsRebuilt() {
		for (PricingCallback callback : callbacks) {
			runOnGuiThread(() -> callback.onClear(this));
		}
	}

	/** Hands the aggregated price sets to the callbacks. */
	protected void publishState(ScanFilter filter, Underlying underlying, IssuerITF issuer, Map<AggregationKey, TheoreticalPriceSet> priceSets) {
		// Static portfolios send no updates while suspended; OSA-driven portfolios always do.
		if (portfolio == null || (!isDynamic() && portfolio.getSuspendCount() != 0)) return;

		for (PricingCallback callback : callbacks) {
			runOnGuiThread(() -> callback.onTheoreticalPrices(this, filter, underlying, issuer, priceSets));
		}
	}

	/** Hands the aggregated price scans to the callbacks. */
	protected void publishScans(ScanFilter filter, Underlying underlying, Map<AggregationKey, PriceScan> scans) {
		if (portfolio == null || (!isDynamic() && portfolio.getSuspendCount() != 0)) return;

		for (PricingCallback callback : callbacks) {
			runOnGuiThread(() -> callback.onPriceScans(this, filter, underlying, scans));
		}
	}

	/** Drops the callbacks and the slicer; the executor is shared and stays. */
	protected void releaseResources() {
		callbacks.clear();
		slicer = null;
		// Reset to the empty set, not null, so getSlicerIds stays safe for callers.
		slicerIds = Collections.emptySet();
	}

	public void destroy() {
		releaseResources();
		// From here on runOnGuiThread and both publish methods do nothing.
		portfolio = null;
	}

	/**
	 * Hands the runnable to the GUI task runner. Nothing is run without a
	 * portfolio, or without a RiskNav window for a portfolio that needs one.
	 */
	protected void runOnGuiThread(Runnable runnable) {
		// Copied to a local so a destroy on another thread cannot null it between the check and
		// its use.
		Portfolio portfolio = this.portfolio;
		if (portfolio == null) return;

		if (portfolio.isHeadless()) {
			// Headless portfolios need no RiskNav context; the task goes through
			// Messages.runLater.
			Messages.runLater(runnable, -100L);
			return;
		}

		RiskNavContext context = portfolio.getContext();
		if (context == null) {
			LogWriter.Warn(this, "Missing RNW, can't run gui task!");
			return;
		}
		// The wait for the GUI task is bounded by the context's timeout.
		Messages.runOnGui(runnable, context.getTimeoutMillis());
	}

	@Override
	public PscanTransporterITF.DomainRangeSpec getDomainRangeSpec() {
		// The range the user picked (Range menu, a percentage): the window's tab model holds it from the pick on (the settings
		// keep it only after the models are asked again); none: the default.
		RiskNavContext ctx = portfolio == null ? null : portfolio.getContext();
		// A null portfolio, context, tab model or range gives the default spec.
		java.math.BigDecimal range = ctx == null || ctx.getTabModel() == null ? null : ctx.getTabModel().getPscanRange();
		if (range == null)
			return PscanTransporterITF.DomainRangeSpec.DEFAULT;
		// Keeps the default points per side. A range of 15 becomes a fraction of 0.15.
		return new PscanTransporterITF.DomainRangeSpec(PscanTransporterITF.DomainRangeSpec.DEFAULT.getPointsPerSide(), range.doubleValue() / 100d);
	}

	@Override
	public String getPortfolioName() {
		return portfolio.getName();
	}

	@Override
	public Currency getBaseCurrency() {
		return portfolio.getBaseCurrency();
	}

	@Override
	public boolean isDynamic() {
		return dynamic;
	}

	@Override
	public double getConversionRate(ContractID cid, Currency denom) {
		// An unknown contract or a null currency gives NaN.
		TpsContract contract = TpsRegistry.find(cid);
		if (contract != null && denom != null) {
			Currency currency = contract.getCurrency();
			// Both rates are in the same unit, so their ratio gives the rate from the contract
			// currency to denom. An unknown contract or null denom gives NaN.
			return denom.equals(currency) ? 1.0 : getConversionRate(currency) / getConversionRate(denom);
		} else {
			return Double.NaN;
		}
	}

	@Override
	public double getPositionCost(ScenarioPosition position) {
		// For cash, cost equals current value.
		if (position.getAssetType() == Contract.AssetType.CASH) {
			return getPositionValue(position);
		}
		// The cost basis of the positions, as the tab's store holds them from the feed.
		TabDataSource store = getPositionStore();
		// A store that is not a PortfolioStore gives NaN.
		return store instanceof PortfolioStore ? ((PortfolioStore) store).getCost(position) : Double.NaN;
	}

	@Override
	public Double getPositionValue(ScenarioPosition position) {
		// Returns a boxed Double. A null position gives NaN.
		return position == null ? Double.NaN : position.getValue();
	}

	@Override
	public Double getPositionModelValue(ScenarioPosition pos) {
		// A null position is valued as NaN, not zero, so it cannot count as a real value in sums.
		return pos == null ? Double.NaN : pos.getModelPrice() * pos.getMultiplier() * pos.getPositionSizeDouble();
	}

	public abstract TabCategory getTabCategory();

	/** Duplicated positions were flushed from the portfolio: the positions are read again. */
	public void clear() {
		// Same as a rebuild request.
		onRebuildRequested();
	}

	public abstract void refreshContract(ContractID conid);

	/** A contract was selected in the portfolio: the scans of its positions are read again. */
	public void select(ContractID conid) {
		refreshContract(conid);
	}

	/** Shows the scans of the selected contracts: the result is computed again. */
	public void showSelection() {
		update();
	}

	public abstract void onPositionsChanged();

	/** Computes and publishes the result for the given version. */
	protected abstract void onVersionChanged(long newVersion);

	public abstract void onModelChanged(ScanFilter filter);

	public abstract void onSlicesChanged(List<SlicerItemSnapshot> slices);

	/** Called when the first callback registers. */
	public abstract void onActivated();

	public abstract void onRebuildRequested();

	public abstract void dumpAggregation();

	public void dump() {
		// Only delegates to the subclass's dumpAggregation.
		dumpAggregation();
	}

	@Override
	public abstract double getConversionRate(Currency currency);

	public abstract String getReferenceName();

	public abstract String getScenarioName();

	protected abstract Underlying getModelState();

	protected abstract List<FilterBean.PlotAggregationType> getPlotAggregationTypes();

	public abstract void onContractDirty();

	public abstract void setModelListener(Underlying model);

	public abstract void setReferenceContract(ContractID conid);
}
