package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.theoreticalPrice.PriceDataSet;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.theoreticalprice.AggregationKey;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanUtil;
import com.solvirix.riskNav.model.theoreticalprice.PricingCallback;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.util.Map;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf;
import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.TheoreticalPriceSet;

import riskfeed.api.IssuerITF;

import riskpstp.DynPsConstants;
import riskpstp.DynPsConstants.VolatilityScenario;

/**
 * Base series that feeds the price scans and theoretical price sets of a pricing target into the
 * owner's charts.
 */
abstract class AbstractPlotSeries implements PricingCallback {
	final PlotOwner owner;
	/**
	 * Feature id passed to {@link Messages} when an update is finished.
	 */
	protected final String featureId;

	protected final String debugId;

	/**
	 * The dataset to which entries in this series are added.
	 */
	protected final PriceScanPlot.DatasetId datasetId;
	
	/**
	 * The snapshot on which the plot is based.
	 */
	protected final Portfolio snapshot;
	
	/**
	 * True if price updates may trigger a curve refresh.
	 */
	protected final boolean curveUpdates;

	protected final boolean realData;
	
	/**
	 * Series key passed to the charts.
	 */
	protected final String legendName;

	protected final PriceDataSet.PlotType plotType;

	public AbstractPlotSeries(PlotOwner owner_,
			String featureId_, String debugId_, String legendName_, PriceDataSet.PlotType plotType_, 
			PriceScanPlot.DatasetId datasetId_, Portfolio snapshot_, boolean curveUpdates_, boolean realData_) {
		owner = owner_;
		featureId = featureId_;
		debugId = debugId_;
		legendName = legendName_;
		plotType = plotType_;
		datasetId = datasetId_;
		snapshot = snapshot_;
		curveUpdates = curveUpdates_;
		realData = realData_;
	}

	public abstract BaseAggregationModel getTarget();

	/**
	 * @see PricingCallback#setActive(BaseAggregationModel, boolean)
	 */
	@Override
	public void setActive(BaseAggregationModel target, boolean yes) {
		// Only when isPrimaryFlow() is false does the dataset's active state get set, and then on
		// the first chart alone; otherwise every chart is updated, unless the target is no longer
		// current.
		boolean assignsRiskTicks = PriceScanChart.isPrimaryFlow();

		// attachSeries releases a stale target as a side effect, so it must run before any chart
		// is touched.
		if (!assignsRiskTicks || !attachSeries(target)) {
			for (PriceScanChart chart : owner.getCharts()) {
				chart.setDatasetActive(datasetId, yes);

				if (!assignsRiskTicks)
					break;
			}
		}
	}

	// Implement PricingCallback

	/**
	 * @see PricingCallback#onTheoreticalPrices(BaseAggregationModel, ScanFilter, Underlying,
	 *          IssuerITF, Map)
	 */
	@Override
	public void onTheoreticalPrices(BaseAggregationModel target, ScanFilter filter,
			Underlying listener, IssuerITF issuer, Map<AggregationKey, TheoreticalPriceSet> priceSets) {
		boolean assignsRiskTicks = PriceScanChart.isPrimaryFlow();

		// Called even when the flow check skips it later, so a stale target is always released.
		boolean targetChanged = attachSeries(target);

		boolean updateCurve = curveUpdates;

		if (assignsRiskTicks) {
			// A target that is no longer current releases this series and drops its prices.
			if (targetChanged)
				return;

			if (!PlotOwner.matchesRequest(owner, target.getTabCategory(), filter, listener, issuer))
				return;

			// Price sets are stored before the range update, so later range and state steps see
			// the new sets.
			if (curveUpdates)
				PlotOwner.storePriceSets(owner, priceSets, debugId, snapshot);

			boolean rangeUpdated = PlotOwner.updateRangeFromSets(owner, priceSets.values(), getPriceScale(), true);

			if (curveUpdates) {
				PlotOwner.updateDatasetState(owner, rangeUpdated, target, datasetId, snapshot);
			}
			else if (rangeUpdated && snapshot.getParent() != null) {
				OsaPortfolio curve = getCurve();

				// Invalidate the curve if its price set is no longer valid.
				if (curve != null && !curve.getTps().isValid()) {
					LogWriter.Info(owner, new Object[] { "Update curve due to invalid TPS" });
					curve.getCurveModel().invalidate();
				}
			}

			// Overrides the curveUpdates default with what the incoming sets require.
			updateCurve = PriceScanUtil.needsRefresh(priceSets.values());
		}

		if (updateCurve)
			flagCurveRefresh();

		refreshFromSets(priceSets);

		PlotOwner.completeUpdate(owner);
	}

	/**
	 * @see PricingCallback#onPriceScans(BaseAggregationModel, ScanFilter, Underlying, Map)
	 */
	@Override
	public void onPriceScans(BaseAggregationModel target, ScanFilter filter,
			Underlying listener, Map<AggregationKey, PriceScan> psFromKeys) {
		boolean assignsRiskTicks = PriceScanChart.isPrimaryFlow();

		// Reused as the range-changed flag below; with the flow check off it stays the detach
		// result.
		boolean updated = attachSeries(target);

		if (assignsRiskTicks) {
			if (updated)
				return;

			if (!PlotOwner.matchesRequest(owner, target.getTabCategory(), filter, listener, (IssuerITF) null))
				return;

			updated = PlotOwner.updateRangeFromScans(owner, psFromKeys.values(), getPriceScale(), true);
		}

		// Runs on both flows; the refresh, scan loading and completion below run only when
		// isPrimaryFlow() is true.
		PlotOwner.updateDatasetState(owner, updated, target, datasetId, snapshot);

		if (assignsRiskTicks) {
			if (PriceScanUtil.needsScanRefresh(psFromKeys.values())) {
				flagCurveRefresh();
			}

			refreshScans(psFromKeys, listener.getContractId());

			PlotOwner.completeUpdate(owner);
		}
	}

	// Implement own

	protected void sendScan(PriceScanChart chart, PriceScan scan, ContractID refID) {
		chart.addScan(datasetId, legendName, plotType, scan, refID);
	}

	protected void sendSet(PriceScanChart chart, TheoreticalPriceSet set, boolean liveData) {
		chart.addPriceSet(datasetId, legendName, plotType, set, liveData);
	}

	/**
	 * Remove the price sets of this series from the charts and deactivate its dataset.
	 */
	public void resetSeries() {
		// When true only the first chart is cleared and deactivated.
		boolean modelResets = PriceScanChart.isSecondaryFlow();
		
		for (PriceScanChart chart : owner.getCharts()) {
			sendSet(chart, null, false);
			chart.setDatasetActive(datasetId, false);
			
			if (modelResets) 
				break;
		}
	}

	/**
	 * Register this series with its target and update the target.
	 */
	protected void finishUpdate(boolean refresh, boolean liveData) {
		boolean adjustsAppearance = PriceScanChart.isSecondaryFlow();

		BaseAggregationModel target = getTarget();
		
		// A null target is skipped on both flows.
		if (target != null) {

			target.setCallback(this);   
			
			Messages.markFeature(PlotOwner.isCloned(owner), featureId, true);
			
			// A full update only runs with the flow off; live updates follow refresh with the flow
			// on and liveData otherwise.
			if (!adjustsAppearance && refresh)
				target.update();
			
			if (adjustsAppearance ? refresh : liveData) 
				target.updateLive();
			
		}
	}

	/**
	 * Release this series from its current target.
	 */
	protected void notifyTarget() {
		BaseAggregationModel target = getTarget();
		
		if (target != null)
			target.releaseCallback(this);
	}

	/**
	 * Release this series from the given target if it is not the current one.
	 * 
	 * @return true if the target was not the current one.
	 */
	protected boolean attachSeries(BaseAggregationModel target) {
		// Despite its name this reads isSecondaryFlow(); when true every target is released and
		// treated as changed.
		boolean assignsRiskTicks = PriceScanChart.isSecondaryFlow();
		
		// Identity comparison: an equal but distinct model counts as a different target.
		if (assignsRiskTicks || (target != getTarget())) {
			target.releaseCallback(this);
			return true;
		}
		return false;
	}

	/** Load new price sets into the charts. */
	protected void refreshFromSets(Map<AggregationKey, TheoreticalPriceSet> priceSets) {
		boolean overwritesLiveBySnapshot = PriceScanChart.isSecondaryFlow();
		
		boolean liveData = PlotOwner.isLiveData(owner);

		boolean noOfficialUnderlying = false;

		// With overwritesLiveBySnapshot set the main chart always gets the uncoordinated set and
		// the per-key loop exits on its first entry.
		boolean mainChart = overwritesLiveBySnapshot || PlotOwner.usesMainChart(owner);

		if (mainChart)
			sendSet(PlotOwner.getMainChart(owner),
					priceSets.get(PlotOwner.getKeyFactory(owner).keyFor(DynPsConstants.VolatilityScenario.Uncoordinated)),
					liveData);

		if (overwritesLiveBySnapshot || !mainChart) {
			// Copy sets into the charts of shown keys.
			for (Map.Entry<AggregationKey, TheoreticalPriceSet> entry : priceSets.entrySet()) {
				AggregationKey key = entry.getKey();

				boolean shown = PlotOwner.isKeyShown(owner, key);

				if (overwritesLiveBySnapshot)
					break;

				// Live data sends every shown key; otherwise only keys whose scenario is in
				// getScenarios().
				if (shown && (getScenarios().contains(key.getScenario()) || liveData)) {
					PriceScanChart chart = PlotOwner.chartFor(owner, key.getUnderlying());

					if (chart != null) 
						sendSet(chart, entry.getValue(), liveData);
				}
			}
		}

		// Look for a non-empty vol. coordinated price scan.
		for (TheoreticalPriceSet set : priceSets.values()) {
			PriceScan scan = set.getPriceScan(PriceScanIf.PriceScanType.PS_TYPE_VOLCOORD);

			if (overwritesLiveBySnapshot)
				break;

			// A non-empty vol. coordinated scan switches the tool tips to the delta-location text
			// and skips the snapshot check.
			if (scan != null && !scan.isEmpty()) {
				noOfficialUnderlying = true;
				break;
			}
		}

		if (noOfficialUnderlying) {
			updateToolTips(true, PlotOwner.getScenarioName(owner));
			return;
		}

		// Null means no snapshot is excluded, so any active scenario on this tab keeps the tool
		// tips.
		refreshSnapshot(null);
	}

	protected void updateToolTips(boolean deltaLocation, String wiScenarioName) {
		boolean settingTooltips = PriceScanChart.isSecondaryFlow();
		
		if (FeatureFlags.isPlotInfoEnabled()) {
			String tooltips = null;

			if (deltaLocation) {
				if (PlotOwner.getTabCategory(owner) == RiskNavConstants.TabCategory.VolatilityProducts) {
					// On the flagged flow the scenario name itself is used as a text key.
					tooltips = !settingTooltips
							? (wiScenarioName != null
									? DialogFactory.formatText(
											"PlotInfo.VolCoordScenOnVolatilityTabWithProductCategory",
											new String[] { wiScenarioName })
									: DialogFactory.getText("PlotInfo.VolCoordScenOnVolatilityTab"))
							: DialogFactory.getText(wiScenarioName);

				} else
					tooltips = DialogFactory.getText("PlotInfo.VolCoordScenOnPriceBasedTabs");
			}

			if (!settingTooltips) {
				// Unflagged text is wrapped as HTML for the tool tip; null leaves the tool tip
				// cleared.
				if (tooltips != null)
					tooltips = MenuItemFactory.getInstance().getToolTipHead() + tooltips +
							"</body></html>";
			}

			for (PriceScanChart chart : owner.getCharts()) {
				chart.getInfoLabel().setToolTipText(tooltips);

				if (settingTooltips) 
					break;
			}
		}
	}

	/**
	 * Clear the tool tips unless another snapshot of this tab has an active scenario.
	 */
	protected void refreshSnapshot(Portfolio snapshot) {
		boolean firstFlagged_ = PriceScanChart.isPrimaryFlow();

		RiskNavConstants.TabCategory tab = PlotOwner.getTabCategory(owner);

		CategoryTabs tabs = PlotOwner.getContext(owner).getCategoryTabs();

		for (OsaType osaType : OsaType.VALUES) {
			Portfolio alternSnapshot = tabs.snapshotFor(tab, osaType);

			// With the flow off this returns before any tool tip is cleared.
			if (!firstFlagged_)
				return;

			// The excluded snapshot is compared by identity.
			if (alternSnapshot != null && alternSnapshot != snapshot && alternSnapshot.isScenarioActive())
				return;
		}

		updateToolTips(false, null);
	}

	/**
	 * Load price scans into the charts.
	 */
	protected void refreshScans(Map<AggregationKey, PriceScan> psMap, ContractID refID) {
		boolean overwritesLiveBySnapshot = PriceScanChart.isSecondaryFlow();
		
		if (overwritesLiveBySnapshot || PlotOwner.usesMainChart(owner)) {
			sendScan(PlotOwner.getMainChart(owner),
					psMap.get(PlotOwner.getKeyFactory(owner).keyFor(DynPsConstants.VolatilityScenario.Uncoordinated)),
					refID);

			// The per-key copy runs only when the main chart is not used, or on the secondary flow
			// where it stops after one entry.
			if (!overwritesLiveBySnapshot)
				return;
		}

		PriceScanChart chart;

		// Copy scans into the charts of shown keys.
		for (Map.Entry<AggregationKey, PriceScan> entry : psMap.entrySet()) {
			AggregationKey key = entry.getKey();

			if (overwritesLiveBySnapshot || PlotOwner.isKeyShown(owner, key)) {
				chart = PlotOwner.chartFor(owner, key.getUnderlying());

				if (chart != null) 
					sendScan(chart, entry.getValue(), refID);
			}

			if (overwritesLiveBySnapshot) 
				break;
		}
	}

	/**
	 * Price scale of the owner that applies to this series' dataset.
	 */
	private double getPriceScale() {
		// Vol. scenario datasets use the owner's vol scale, all others the underlying scale.
		return PriceScanChart.volScenarioDatasets.contains(datasetId)
				? PlotOwner.getVolScale(owner)
				: PlotOwner.getUnderlyingScale(owner);
	}

	/**
	 * Mark the owner's curve for refresh.
	 */
	private void flagCurveRefresh() {
		boolean flagsRiskRecompute = PriceScanChart.isSecondaryFlow();
		
		// Needs curveUpdates and either real data or the secondary flow.
		if (curveUpdates)
			if (flagsRiskRecompute || realData) 
				PlotOwner.getRefreshTrigger(owner).setPending(true);
	}
	
	protected OsaPortfolio getCurve() {
		return CategoryTabs.curveFor(snapshot, PlotOwner.getTabCategory(owner));
	}

}
