/*
 * Narrows the vol. scenario series to the second coordinated scenario. When the owner does not use
 * its main chart, it also hands the first price set of each update to the owner, after the
 * inherited chart refresh on the primary flow.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.view.theoreticalPrice.PriceDataSet;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.theoreticalprice.AggregationKey;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import riskenv.ia.TheoreticalPriceSet;

import riskpstp.DynPsConstants;
import riskpstp.DynPsConstants.VolatilityScenario;

/** Vol. scenario series for the second coordinated scenario. */

class Coordinated2PlotSeries extends VolScenarioPlotSeries {

	Coordinated2PlotSeries(PlotOwner owner_,
			String featureId_, String debugId_, 
			PriceDataSet.PlotType plotType_, 
			PriceScanPlot.DatasetId datasetId_, Portfolio snapshot_, boolean realData_) {
		super(owner_,
				featureId_, debugId_, plotType_, 
				datasetId_, snapshot_, realData_);
	}

	@Override
	protected void refreshFromSets(Map<AggregationKey, TheoreticalPriceSet> priceSets) {
		boolean primaryFlow = PriceScanChart.isPrimaryFlow();
		
		boolean usesMainChart = PlotOwner.usesMainChart(owner);
		
		// With a main chart the update stops here, so neither the charts nor the owner receive
		// these sets.
		if (usesMainChart)
			return;

		if (primaryFlow) {
			super.refreshFromSets(priceSets);

			// An empty map stops here on the primary flow, because the next line takes the first
			// entry of the map.
			if (priceSets.isEmpty())
				return;
		}

		PlotOwner.loadPriceSet(owner, priceSets.values().iterator().next());
	}
	
	/**
	 * @return the scenarios whose price sets are sent to the charts.
	 */
	@Override
	public Set<DynPsConstants.VolatilityScenario> getScenarios() {
		// In the inherited refresh, per-key sets reach the charts only for this scenario, unless
		// the owner reports live data.
		return Collections.singleton(DynPsConstants.VolatilityScenario.CoordinatedScenario2);
	}
}
