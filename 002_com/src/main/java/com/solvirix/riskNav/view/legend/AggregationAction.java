/*
 * A Swing action that, when triggered, sets one fixed aggregation type on the tab model for one
 * chart id. Its caption is both the action's name and its toString result, so a list or combo box
 * that renders items by toString shows that caption.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotPanel.ChartId;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AggregationAction extends AbstractAction {

    private final PlotAggregationType aggregationType;
    private final String caption;
    private final TabModel model;
    private final ChartId chartId;

    public AggregationAction(TabModel model, ChartId chartId, String name, PlotAggregationType type) {
        super(name);
        this.model = model;
        this.chartId = chartId;
        this.aggregationType = type;
        this.caption = name;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        model.setAggregationType(chartId, aggregationType);
    }

    @Override
    public String toString() {
        return caption;
    }
}
