/*
 * Plots the snapshot of one OSA type, looked up on each call through the curve of the
 * constructor's snapshot for the owner's tab. The target model, the label and the tool-tip checks
 * therefore follow whatever snapshot that curve holds at the time. The feature id, debug id and
 * legend name come from the OSA type, and price updates may refresh the curve. pushScenario
 * activates the snapshot's scenario and registers this series with the target model.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.view.theoreticalPrice.PriceDataSet;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.theoreticalprice.AggregationKey;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.util.Messages;

import java.util.Map;

import riskenv.ia.TheoreticalPriceSet;

class OsaPlotSeries extends AbstractPlotSeries {

	/**
	 * The OSA type whose snapshot this series shows.
	 */
	private final OsaType osaType;

	/**
	 * Cached label text without its prefix. Null means it is not loaded, and getLabel reloads it
	 * on the primary flow.
	 */
	private String label;

	public OsaPlotSeries(PlotOwner owner_,
			OsaType osaType_, 
			PriceDataSet.PlotType plotType_,
			PriceScanPlot.DatasetId datasetId_, Portfolio snapshot_, boolean realData_) {
		super(owner_, osaType_.getFeatureID(), osaType_.getDebugID(), osaType_.getLegendName(), 
				plotType_, datasetId_, snapshot_, true, realData_);

		osaType = osaType_;
	}

	protected Portfolio findSnapshot(OsaPortfolio curve) {
		// A null curve yields no snapshot on either flow.
		return (curve != null)
				? curve.getSnapshot(osaType)
				: null;
	}
	
	/**
	 * Resets the label unless the target changed.
	 */
	@Override
	public void onClear(BaseAggregationModel target) {
		boolean loadsNewData = PriceScanChart.isPrimaryFlow();
		
		// On the primary flow the label is kept when the cleared target is not the current one,
		// because attachSeries then only releases that target. In every other case the label is
		// dropped.
		if (!loadsNewData || !attachSeries(target))
			resetLabel();
	}
	
	public String getLabel() {
		boolean cachesByResponseDestination = PriceScanChart.isPrimaryFlow();
		
		String label_ = label;
		
		if (cachesByResponseDestination) {
			if (label_ == null)
				loadLabel();
			label_ = label;

			// For example, a loaded label X becomes the Messages text for "real" or "WhatIf", a
			// dash and X when the prefix applies. A label that stays null gives an empty string.
			label_ = label_ != null ? labelPrefix() + label_ : "";
		}
		
		return label_;
	}
	
	public void resetLabel() {
		label = null;
	}

	/**
	 * Activate this series' scenario and register it with its target.
	 * 
	 * @return true if a target was found.
	 */
	public boolean pushScenario() {
		boolean updatesPortfolioSnapshot = PriceScanChart.isPrimaryFlow();
		
		if (getCurve() != null) {
			BaseAggregationModel target = getTarget();
			
			// This local snapshot is the OSA-type snapshot taken from the curve. this.snapshot
			// below is the one given to the constructor, and its registry receives the activation.
			Portfolio snapshot = getSnapshot();
			
			if (target != null) {
				if (updatesPortfolioSnapshot && snapshot == null)
					return false;

				String activeId = snapshot.getHeader().getScenarioId();

				if (updatesPortfolioSnapshot) {
					if (activeId != null) {
						LogWriter.Info(this, new Object[] { activeId });

						this.snapshot.getScenarioRegistry().activate(activeId,
								snapshot.getTabs().forCategory(PlotOwner.getTabCategory(owner)));
					}

					target.setCallback(this);
				}

				return true;
			}
		}
		return false;
	}

	// Implement AbstractPlotSeries

	@Override
	public BaseAggregationModel getTarget() {
		// The target is resolved on each call from the current curve, not from the constructor's
		// snapshot.
		return CategoryTabs.modelFor(getSnapshot(), PlotOwner.getTabCategory(owner));
	}

	@Override
	protected void refreshFromSets(Map<AggregationKey, TheoreticalPriceSet> priceSets) {
		super.refreshFromSets(priceSets);
		
		boolean firstFlagged_ = PriceScanChart.isPrimaryFlow();

		Portfolio snapshot = getSnapshot();
		
		boolean updateCurve = 
				snapshot != null && snapshot.isScenarioActive();
		
		// With an active scenario, the tool tips name the context's scenario id, and on the
		// primary flow the check below is skipped.
		if (updateCurve) {
			updateToolTips(true,
					PlotOwner.getContext(owner).getScenario().getScenarioId());

			if (firstFlagged_) 
				return;
		}

		// Passing this series' own snapshot excludes it, so tool tips are cleared only if no other
		// snapshot of the tab has an active scenario.
		refreshSnapshot(snapshot);
	}

	@Override
	public void resetSeries() {
		super.resetSeries();
		
		refreshSnapshot(getSnapshot());
	}

	private void loadLabel() {
		boolean loadsNewData = PriceScanChart.isPrimaryFlow();
		
		Portfolio snapshot = getSnapshot();
		
		if (!loadsNewData || (snapshot != null)) {
			// Closing vol-coordinated snapshots get the default close label. On the secondary flow
			// that label is overwritten by the key text below.
			if (snapshot.getHeader().getOsaType() == OsaType.ClsVolCoordinated) {
				label = PriceScanAnnotations.defaultCloseLabel;

				if (loadsNewData)
					return;
			}

			label = Messages.text(snapshot.getKey());
		}
	}

	private String labelPrefix() {
		return useRealPrefix()
				? Messages.text(realData ? "real" : "WhatIf") + "-" 
				: "";
	}

	private boolean useRealPrefix() {
		boolean realPrefix = PriceScanChart.isSecondaryFlow();
		
		boolean cloned = PlotOwner.isCloned(owner);
		
		// On the primary flow the prefix also needs the real portfolio to be cloned. On the
		// secondary flow a cloned owner is enough.
		return !realPrefix 
				? (cloned && RiskSubscriptionController.isRealPfCloned()) 
				: cloned;
	}

	private Portfolio getSnapshot() {
		return findSnapshot(getCurve());
	}
}
