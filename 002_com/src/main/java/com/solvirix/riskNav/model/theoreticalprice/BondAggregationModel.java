package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.driver.RiskContractSource;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.IssuerItem;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.plotslicer.SlicerItemSnapshot;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import psagg.PositionHierarchy;
import psagg.PricescanTools;
import psagg.PricescanTools.RangeReference;
import psagg.TPSAggregation;
import psagg.TPSAggregation.NotOverlappingException;

import riskenv.ia.TheoreticalPriceSet;

import riskfeed.api.IssuerITF;

import riskpstp.DynPsConstants;

/**
 * Implementation of the portfolio aggregation for bonds
 */
public class BondAggregationModel extends BaseAggregationModel {
	/**
	 * Rebuilt on the executor by rebuildPositions and resetAndRebuild, and set to null by destroy,
	 * so readers outside the executor may see it replaced or null.
	 */
	private PositionHierarchy<ScenarioPosition> positionHierarchy = null;
	private TPSAggregation<ScenarioPosition> aggregation = null;
	
	/**
	 * False from a filter change until applyFilter finishes; onVersionChanged publishes nothing
	 * while it is false.
	 */
	private AtomicBoolean ready = new AtomicBoolean(true);

	private ScanFilter filter = null;
	/**
	 * Last filter passed to onModelChanged, written on the caller thread.
	 */
	private volatile ScanFilter requestedFilter = null;
	private IssuerItem issuer = IssuerItem.ALL;
	/**
	 * True once a scaled result has been published, so that an emptied hierarchy replaces it with
	 * an invalid result only once.
	 */
	boolean scenarioApplied = false;

	/**
	 * Constructor
	 *
	 * @param portfolio cached positions
	 * @param executor  executor to use for tasks
	 */
	public BondAggregationModel(Portfolio portfolio, AggregatorExecutor executor) {
		super(portfolio, executor);
		setDeferredRunner(new DeferredRunner(this));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TabCategory getTabCategory() {
		return TabCategory.Bond;
	}

	/**
	 * Hierarchy of positions is initialized
	 */
	private void rebuildHierarchy() {
		positionHierarchy = new PositionHierarchy<>(null, RiskContractSource.createContractSource(getRiskContext(), getTabCategory()));
		aggregation = new TPSAggregation<>(positionHierarchy, this, RiskContractSource.createContractSource(getRiskContext(), getTabCategory()));
	}

	/**
	 * contract refresh - fetch up-to-date scenario position and push the update
	 * onto the executor
	 *
	 * @param conid conid of updated contract
	 */
	@Override
	public void refreshContract(ContractID conid) {
		// The position is read on the calling thread, but the hierarchy is changed only inside the
		// submitted task.
		ScenarioPosition positionState = getPositionStore().getPosition(filter == null ? AccountScope.ALL : filter.getSelection(), conid);

		submit(() -> {
			refreshPosition(conid, positionState);
		});
	}

	/**
	 * Update a changed position
	 *
	 * @param conid           position conid
	 * @param existingPostion existing position
	 */
	private void updatePosition(ContractID conid, ScenarioPosition existingPostion) {
		// Taken before the change so that a move from no positions to some positions turns the
		// calculating state back on.
		boolean wasEmpty = positionHierarchy.isEmpty();
		if (existingPostion == null) {
			positionHierarchy.removePosition(ComboConID.of(conid));
		} else {
			// The store is queried again instead of using the passed position, so the hierarchy
			// gets the current state after the currency and issuer checks; a position that fails
			// them is removed.
			final ScenarioPosition newPosition = selectValidPosition(getPositionStore().getPosition(filter == null ? AccountScope.ALL : filter.getSelection(), conid));
			if (newPosition == null) {
				positionHierarchy.removePosition(existingPostion.getComboConid());
			} else {
				positionHierarchy.modifyPosition(newPosition);
			}
		}

		if (wasEmpty) {
			// transition from no positions to some positions
			if (!positionHierarchy.isEmpty()) {
				setCalculating(true);
			}
		}
		markContractDirty(conid);
	}
	
	/**
	 * {@inheritDoc}
	 * This implementation will mark complete hierarchy as dirty
	 */
	@Override
	public void onPositionsChanged() {
		// On the executor's thread the aggregation is marked at once; otherwise the mark is queued behind
		// earlier executor tasks.
		if (isOnExecutorThread()) {
			markAggregationDirty();
		} else {
			submit(this::markDirtyLater);
		}
	}
	
	/**
	 * mark aggregation as dirty
	 */
	private void markAggregationDirty() {
		// Aggregation is null before the first rebuild and after destroy.
		if (aggregation != null) {
			aggregation.setDirtyBranch();
		}
	}
	
	/**
	 * Marks element as dirty, either directly or through the executor
	 * @param conid contract conid to mark as dirty
	 */
	public void markContractDirty(ContractID conid) {
		if (isOnExecutorThread()) {
			markDirtyBranch(conid);
		} else {
			submit(() -> {
				markBranchDirtyLater(conid);
			});
		}
	}
	
	/**
	 * mark branch that contains conid as dirty
	 * @param conid contract id to mark as dirty
	 */
	private void markDirtyBranch(ContractID conid) {
		aggregation.setDirtyBranch(conid);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onVersionChanged(long newVersion) {
		// Results from an older filter version are dropped: after two quick filter changes,
		// version 1 is ignored once the counter is at 2. Nothing is published while a filter is
		// pending, the model is inactive or the uncoordinated volatility scenario is missing.
		if (newVersion != versionCounter.get() || !ready.get() || !isActive() || !hasVolatilityScenario(DynPsConstants.VolatilityScenario.Uncoordinated)) return;
		if (!positionHierarchy.isEmpty()) {
			applyPlotScenario();
			return;
		}
		if (scenarioApplied) {
			// no positions left: replace the previously applied scenario with an invalid result
			scenarioApplied = false;
			// An invalid result under the default key clears the plot left by the last scenario.
			TheoreticalPriceSet tps = TheoreticalPriceSet.INVALID_TPS(ContractID.INVALID_CONID);
			Map<AggregationKey, TheoreticalPriceSet> leaves = Collections.singletonMap(AggregationKey.getDefault(), tps);
			applyState(filter, issuer, leaves);
		}
		setCalculating(false);
	}

	/**
	 * Generate and apply plot scenario calculations
	 */
	private void applyPlotScenario() {
		// Without a filter the range reference of the portfolio value change plot is used.
		FilterBean.ScanPlotType plotType = filter == null ? FilterBean.ScanPlotType.PfValueChange : filter.getPlotType();
		PricescanTools.RangeReference rangeRef = plotType.getRangeReference();
		try {
			TheoreticalPriceSet pfScaledLeaf = computeScaledTps(rangeRef);
			scenarioApplied = true;
			Map<AggregationKey, TheoreticalPriceSet> leaves = Collections.singletonMap(AggregationKey.getDefault(), pfScaledLeaf);
			// Every branch clears the calculating state before publishing, so listeners never get
			// a result while it is still set.
			setCalculating(false);
			applyState(filter, issuer, leaves);
		} catch (NotOverlappingException e) {
			// Non-overlapping scans and invalid price sets both publish the same invalid result; a
			// missing conversion rate publishes its own result.
			Map<AggregationKey, TheoreticalPriceSet> leaves = Collections.singletonMap(AggregationKey.getDefault(), invalidResult);
			setCalculating(false);
			applyState(filter, issuer, leaves);
		}  catch (TPSAggregation.MissingConversionRateException e) {
			Map<AggregationKey, TheoreticalPriceSet> leaves = Collections.singletonMap(AggregationKey.getDefault(), missingConversionRateResult);
			setCalculating(false);
			applyState(filter, issuer, leaves);
		} catch (TPSAggregation.InvalidTPSException e) {
			Map<AggregationKey, TheoreticalPriceSet> leaves = Collections.singletonMap(AggregationKey.getDefault(), invalidResult);
			setCalculating(false);
			applyState(filter, issuer, leaves);
		}
	}

	/**
	 * Update the issuer
	 * 
	 * @param selectedItem newly selected issuer
	 */
	public void onIssuerChanged(IssuerItem selectedItem) {
		submit(() -> {
			applyIssuer(selectedItem);
		});
	}

	/**
	 * Retrieve the valid position to use
	 * @param tempPos position to check
	 * @return ScenarioPosition object to use, null if it is not valid
	 */
	protected ScenarioPosition selectValidPosition(ScenarioPosition tempPos) {
		ScenarioPosition out = null;
		if (tempPos != null && tempPos.hasValidPricescan()) {
			// A null filter or a null filter currency lets every currency through; otherwise it is
			// compared with the currency as a string.
			boolean c = filter == null || filter.getCurrency() == null || filter.getCurrency().equals(tempPos.getContract().getCurrency().toString());
			if (c) {
				// A null issuer or an empty issuer id lets every issuer through.
				boolean i = issuer == null || issuer.getIssuerId().length() == 0 || issuer.getIssuerId().equals(tempPos.getContract().getIssuer().getIssuerId());
				if (i) {
					out = tempPos;
				}
			}
		}
		return out;
	}

	/**
	 * Apply new filter. Positions are rebuilt when the selection or the
	 * currency of the filter changes
	 * 
	 * @param f new filter
	 */
	@Override
	public void onModelChanged(ScanFilter f) {
		// Identity comparison, so an equal but different filter object still starts a new version
		// and a rebuild check.
		if (requestedFilter != f) {
			requestedFilter = f;
			// Cleared here, on the caller thread, before the version goes up, so that any publish
			// already queued is blocked until applyFilter sets it again.
			ready.set(false);
			setCalculating(true);
			long version = versionCounter.incrementAndGet();
			submit(() -> {
				applyFilter(f, version);
			});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSlicesChanged(List<SlicerItemSnapshot> newSlices) {
		// slice changes are not processed
	}

	/**
	 * Rebuilds the positions on the executor
	 */
	@Override
	public void onActivated() {
		submit(this::rebuildPositionsLater);
	}

	/** Reads the tab's positions again on the executor (new accounts came in). */
	public void refresh() {
		submit(this::rebuildPositionsLater);
	}

	/**
	 * Rebuild position hierarchy from scratch
	 */
	private void rebuildPositions() {
		setCalculating(true);
		
		// The hierarchy is replaced and not cleared, and the aggregation is built on top of it
		// after it is filled, so each rebuild gets a new aggregation.
		positionHierarchy = new PositionHierarchy<>(null, RiskContractSource.createContractSource(getRiskContext(), getTabCategory()));
		Set<ScenarioPosition> positions = filter == null ? getPositionStore().getAllPositions() : getPositionStore().getPositions(filter.getSelection());
		for (ScenarioPosition tempPos : positions) {
			TpsRegistry.requestRange(tempPos.getContract(), getDomainRangeSpec().getMaxMove());
			ScenarioPosition pos = selectValidPosition(tempPos);
			if (pos != null) {
				positionHierarchy.addPosition(pos);
			}
		}
		// Created only after all positions are added, so that it never sees a half-filled
		// hierarchy.
		aggregation = new TPSAggregation<>(positionHierarchy, this, RiskContractSource.createContractSource(getRiskContext(), getTabCategory()));

		notifyPositionsRebuilt();
	}

	/**
	 * {@inheritDoc}
	 * This implementation will also de-init internal hierarchy object.
	 */
	@Override
	public synchronized void destroy() {
		// Synchronized like the rebuild in applyFilter, so that the fields are not set to null
		// while that rebuild is running.
		releaseResources();
		
		aggregation = null;
		positionHierarchy = null;
		portfolio = null;
	}

	/**
	 * {@inheritDoc}
	 * This implementation resets the hierarchy on the executor
	 */
	@Override
	public void onRebuildRequested() {
		submit(this::resetAndRebuild);
	}

	/**
	 * Helper method to compute scaled TPS
	 *
	 * @return scaled aggregated TPS
	 * @throws NotOverlappingException if the price scans do not overlap
	 * @throws TPSAggregation.InvalidTPSException if a price set is invalid
	 * @throws TPSAggregation.MissingConversionRateException if a conversion rate is missing
	 */
	private TheoreticalPriceSet computeScaledTps(RangeReference rangeRef) throws NotOverlappingException, TPSAggregation.MissingConversionRateException, TPSAggregation.InvalidTPSException {
		return PricescanTools.getBondScaledMarkToMarketPortfolioTPS(aggregation, rangeRef, this, EnumSet.of(PricescanTools.AggregationSetting.IncludeExtPscans));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dumpAggregation() {
		// Throws if called after destroy, because the portfolio is null by then.
		LogWriter.Info(this, " Invoked Aggregation dump... " + portfolio.getName() + " [" + (isActive() ? "ACTIVE" : "inactive") + "]");
		NavContext portfolioContext = portfolio.getTabs().getNavContext(getTabCategory());
		if (portfolioContext != null) {
			Map<ContractID, String> unresolvedContexts = portfolioContext.getContractNames();
			if (unresolvedContexts != null) {
				LogWriter.Info(this, " - Resolved positions without resolved plot state: " + unresolvedContexts.size());
				for (Map.Entry<ContractID, String> entry : unresolvedContexts.entrySet()) {
					ContractID position = entry.getKey();
					LogWriter.Info(this, "\t (" + position + ") " + entry.getValue());
				}
			}
			LogWriter.Info(this, " - Filter: " + filter);
			LogWriter.Info(this, " - Issuer: " + issuer);
		}
		
		// The hierarchy dump runs on the executor so that it does not read the hierarchy during a
		// change.
		submit(this::logDebugDump);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getConversionRate(Currency currency) {
		return conversionRateFor(portfolio, currency);
	}

	/**
	 * Conversion rate of the given portfolio, NaN if there is no portfolio
	 */
	private double conversionRateFor(Portfolio portfolio, Currency currency) {
		// NaN rather than an exception once destroy has cleared the portfolio.
		return portfolio == null ? Double.NaN : portfolio.getConversionRate(currency);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getReferenceName() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getScenarioName() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getScenarioForConid(ContractID dfltRefConid) {
		return null;
	}

	/**
	 * helper method to apply all state from the calculation straight to
	 * listeners
	 * 
	 * @param filter          filter to report
	 * @param rfIssuer        issuer to report
	 * @param leafCalculation leaf calculations path
	 */
	private void applyState(ScanFilter filter, IssuerITF rfIssuer, Map<AggregationKey, TheoreticalPriceSet> leafCalculation) {
		publishState(filter, null, rfIssuer, leafCalculation);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Underlying getModelState() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<FilterBean.PlotAggregationType> getPlotAggregationTypes() {
		return FilterBean.PlotAggregationType.EQUAL_PERCENTAGE_ONLY;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onContractDirty() {
		submit(this::rebuildPositionsLater);
		update();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ContractID getReferenceContractID() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setModelListener(Underlying m) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setReferenceContract(ContractID rfCont) {
	}
	
	/**
	 * Helper method to log a debug hierarchy dump
	 */
	private void logDebugDump() {
		LogWriter.Info(this, "------------------------------------------------------------------------");
		LogWriter.Info(this, " ------[" + getTabCategory() + " aggregation Debug | " + portfolio.getName() + " | " + issuer + " | " + positionHierarchy.portfolio().getPositions().size() + " positions]---------");
		if (aggregation != null) // none before the first rebuild
			aggregation.dumpDebugLog(getReferenceContractID());
	}

	/**
	 * Resets aggregation data object and rebuilds positions
	 */
	private void resetAndRebuild() {
		rebuildHierarchy();
		// The hierarchy is rebuilt empty together with a new aggregation over it.
		notifyPositionsRebuilt();
	}

	/**
	 * Helper method to rebuild positions
	 */
	private void rebuildPositionsLater() {
		rebuildPositions();
	}

	/**
	 * Helper method to re-apply filter
	 * @param f new filter
	 * @param version new version
	 */
	private void applyFilter(ScanFilter f, long version) {
		try {
			// Holds the previous filter despite its name; the comparison below is old against new.
			ScanFilter newFilter = filter;
			this.filter = f;
			// Positions are rebuilt only on the first filter or when the selection or currency
			// changes; a change of plot type alone only publishes again.
			if (newFilter == null || !(Objects.equals(newFilter.getSelection(), filter.getSelection())) || !(Objects.equals(newFilter.getCurrency(), filter.getCurrency()))) {
				synchronized (this) {
					LogWriter.Info(this, "Apply filter", filter, portfolio.getName());
					rebuildPositions();
				}
			}
		} finally {
			// Runs even if the rebuild fails, so the model is not left stuck as not ready, and the
			// result for this version is still published.
			ready.set(true);
			onVersionChanged(version);
		}
	}

	/**
	 * Helper method to apply issuer
	 * @param rfIssuer issuer
	 */
	private void applyIssuer(IssuerItem rfIssuer) {
		// Compared by issuer id, so a different item with the same id does not trigger a rebuild.
		final boolean shouldUpdate = !issuer.getIssuerId().equals(rfIssuer.getIssuerId());
		if (shouldUpdate) {
			issuer = rfIssuer;
			rebuildPositions();
		}
	}

	/**
	 * Helper method to mark the branch of a contract as dirty on the executor
	 * @param conid contract id which got changed
	 */
	private void markBranchDirtyLater(ContractID conid) {
		markDirtyBranch(conid);
	}
	
	/**
	 * Helper method to mark the aggregation as dirty on the executor
	 */
	private void markDirtyLater() {
		markAggregationDirty();
	}

	/**
	 * Helper method to refresh position
	 * 
	 * @param conid conid of position that needs to be refeshed
	 * @param positionState position hierarchy representation
	 */
	private void refreshPosition(ContractID conid, ScenarioPosition positionState) {
		updatePosition(conid, positionState);
	}

	/**
	 * Initializes the hierarchy of the given model
	 *
	 * @param model model to initialize
	 */
	static void initHierarchy(BondAggregationModel model) {
		model.rebuildHierarchy();
	}
}
