/*
 * Plots the vol. scenario price sets of the model for the constructor's snapshot and tab. It
 * passes a null legend name and false curve updates to the base class, so it never sets the
 * owner's refresh trigger pending. Price scans and clear notices are ignored.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.view.theoreticalPrice.PriceDataSet;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import riskenv.ia.PriceScan;

import riskpstp.DynPsConstants;
import riskpstp.DynPsConstants.VolatilityScenario;

/**
 * Series for vol. scenario plots; price scans are not sent to the charts.
 */
class VolScenarioPlotSeries extends AbstractPlotSeries {

	public VolScenarioPlotSeries(PlotOwner owner,
			String featureId_, String debugId_, 
			PriceDataSet.PlotType plotType_, 
			PriceScanPlot.DatasetId datasetId_, Portfolio snapshot_, boolean realData_) {
		super(owner,
				featureId_, debugId_, null, plotType_, 
				datasetId_, snapshot_, false, realData_);
	}
	
	@Override
	public void onClear(BaseAggregationModel target) {
	}
	
	// Implement AbstractPlotSeries
	
	@Override
	public BaseAggregationModel getTarget() {
		// Unlike the OSA series, the target comes from the fixed snapshot given to the
		// constructor.
		return CategoryTabs.modelFor(snapshot, PlotOwner.getTabCategory(owner));
	}
	
	/**
	 * This is left empty, so scans never reach a chart. The inherited refreshScans still runs but
	 * draws nothing for this series.
	 */
	@Override
	protected void sendScan(PriceScanChart chart, PriceScan scan, ContractID refID) {
	}
	
	/**
	 * @return the scenarios whose price sets are sent to the charts.
	 */
	@Override
	public Set<DynPsConstants.VolatilityScenario> getScenarios() {
		// With coordinated scenarios enabled in the owner's settings, per-key sets of both the
		// uncoordinated and the coordinated scenario are sent. Otherwise only uncoordinated ones
		// are sent.
		boolean shellsScenarios = PlotOwner.getSettings(owner).isCoordinatedEnabled();
		
		return shellsScenarios
				? EnumSet.of(DynPsConstants.VolatilityScenario.Uncoordinated,
						DynPsConstants.VolatilityScenario.CoordinatedScenario) 
				: Collections.singleton(DynPsConstants.VolatilityScenario.Uncoordinated);
	}

}
