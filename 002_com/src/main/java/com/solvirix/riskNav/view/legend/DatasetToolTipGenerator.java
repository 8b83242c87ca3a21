/*
 * Tooltips for chart items are built by the VarScenarioDataset itself from the item index, and the
 * series index plays no part. With the flag on, any other dataset type gets null, meaning no
 * tooltip.
 */
package com.solvirix.riskNav.view.legend;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

class DatasetToolTipGenerator implements XYToolTipGenerator {
    final PriceScanChart owner;

    DatasetToolTipGenerator(PriceScanChart owner) {
        this.owner = owner;
    }

    @Override
    public String generateToolTip(XYDataset dataset, int series, int item) {
        boolean flag = PriceScanChart.isFlagOn();
        if (flag) {
            if (!(dataset instanceof VarScenarioDataset)) {
                return null;
            }
        }

        return ((VarScenarioDataset) dataset).buildTooltip(item);
    }
}
