/*
 * Non-primary series with no legend name, listening to the model for its own fixed scenario on the
 * owner's tab. Clear events are ignored, and plotScan does nothing, so price scans are never drawn
 * for it; only price sets are plotted.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;

import riskenv.ia.PriceScan;

class UnlabeledPlotSeries extends AbstractPlotSeries {
    final GuardFlags owner3;

    public UnlabeledPlotSeries(GuardFlags owner2, String featureId, String debugId, PriceDataSet.PlotType plotType, int seriesId, Portfolio scenario, boolean realTime) {
        super(owner2, featureId, debugId, null, plotType, seriesId, scenario, false, realTime);
        this.owner3 = owner2;
    }

    @Override
    public void onClear(BaseAggregationModel theo) {
    }

    /**
     * Looked up again on each call from the fixed scenario and the owner's current tab category.
     */
    @Override
    public BaseAggregationModel getStateHandler() {
        return CategoryTabs.getAggregationModel(this.scenario, GuardFlags.getTabCategory(this.owner3));
    }

    @Override
    protected void plotScan(ChartView chart, PriceScan scan, ContractID ctrId) {
    }
}
