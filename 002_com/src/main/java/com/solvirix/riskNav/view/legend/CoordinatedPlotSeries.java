/*
 * Vol. scenario series that applies each set it sends to the chart and also hands sets to the
 * owner. On the primary flow with a main chart, it rebuilds that chart from the shown, non-empty
 * sets. Otherwise it runs the inherited refresh and passes the first set of a non-empty map to the
 * owner.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.view.theoreticalPrice.PriceDataSet;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.theoreticalprice.AggregationKey;

import java.util.Map;

import riskenv.ia.TheoreticalPriceSet;

/** Vol. scenario series that also passes its price sets to the charts and the owner. */

class CoordinatedPlotSeries extends VolScenarioPlotSeries {

	CoordinatedPlotSeries(PlotOwner owner_,
			String featureId_, String debugId_, 
			PriceDataSet.PlotType plotType_, 
			PriceScanPlot.DatasetId datasetId_, Portfolio snapshot_, boolean realData_) {
		super(owner_,
				featureId_, debugId_, plotType_, 
				datasetId_, snapshot_, realData_);
	}
	
	@Override
	protected void sendSet(PriceScanChart chart, TheoreticalPriceSet priceSet, boolean liveData) {
		super.sendSet(chart, priceSet, liveData);
		
		// This also runs on reset, where the base class sends a null set to each chart.
		chart.applyPriceSet(priceSet);
	}

	/** Load new price sets into the main chart or the charts of the keys. */
	@Override
	protected void refreshFromSets(Map<AggregationKey, TheoreticalPriceSet> priceSets) {
		boolean deliversPricedSnapshot = PriceScanChart.isSecondaryFlow();
		
		boolean deliverLiveSnapshot = PlotOwner.usesMainChart(owner);
		
		if (!deliversPricedSnapshot) {
			if (deliverLiveSnapshot) {
				// The main chart is cleared and then refilled with one set per underlying of each
				// shown, non-empty key.
				PlotOwner.getMainChart(owner).clear();

				for (Map.Entry<AggregationKey, TheoreticalPriceSet> entry : priceSets.entrySet()) {
					if (PlotOwner.isKeyShown(owner, entry.getKey()) && !entry.getValue().isEmpty()) {
						PlotOwner.getMainChart(owner).putPriceSet(entry.getKey().getUnderlying(), entry.getValue());

						// Only a set whose underlying reports isAll is also loaded into the owner.
						if (entry.getKey().getUnderlying().isAll())
							PlotOwner.loadPriceSet(owner, entry.getValue());
					}
				}
				return;
			}

			super.refreshFromSets(priceSets);

			// The flag is reused here, so an empty map skips the owner load below.
			deliverLiveSnapshot = priceSets.isEmpty();
		}
		
		// On the secondary flow this flag still holds the main-chart check, so an owner using its
		// main chart gets no set there.
		if (deliverLiveSnapshot || priceSets.isEmpty())
			return;

		PlotOwner.loadPriceSet(owner, priceSets.values().iterator().next());
	}
}
