package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.view.theoreticalPrice.PriceDataSet.PlotType;
import com.solvirix.riskNav.view.legend.PriceScanPlot.DatasetId;

import java.util.Collections;
import java.util.Set;

import riskpstp.DynPsConstants.VolatilityScenario;

class CoordinatedScenarioItem extends VolScenarioPlotSeries {

    /**
     * @param host plot owner
     * @param id identifier
     * @param legendName caption
     * @param platform plot type
     * @param dsid dataset id
     * @param pf portfolio
     * @param realTime real-time flag
     */
    CoordinatedScenarioItem(PlotOwner host, String id, String legendName, PlotType platform, DatasetId dsid, Portfolio pf,
            boolean realTime) {
        // Construction is unchanged from the parent; only the scenario set differs.
        super(host, id, legendName, platform, dsid, pf, realTime);
    }

    /**
     * Always reports exactly one scenario, CoordinatedScenario2, and the returned set is
     * immutable.
     */
    @Override
    public Set<VolatilityScenario> getScenarios() {
        return Collections.singleton(VolatilityScenario.CoordinatedScenario2);
    }

}
