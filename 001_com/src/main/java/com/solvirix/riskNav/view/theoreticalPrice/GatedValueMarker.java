/*
 * Value marker whose label is suppressed while the ChartView reports labels hidden, checked on
 * every getLabel call rather than stored.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import org.jfree.chart.plot.ValueMarker;

/** A ValueMarker with hideLabels support
 */
class GatedValueMarker extends ValueMarker {
    final ChartView model;

    GatedValueMarker(ChartView model, double valueY) {
        super(valueY);
        this.model = model;
    }

    @Override
    public String getLabel() {
        return model.isLabelHidden() ? null : super.getLabel();
    }

}
