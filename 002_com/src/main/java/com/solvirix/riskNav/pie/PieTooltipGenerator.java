/*
 * Builds slice tooltips by fetching the dataset and model held by the given plot. It asks the
 * dataset for text for the slice key with the report's scale registry, then scales that text's
 * font through PieChartPanel.
 */
package com.solvirix.riskNav.pie;

import org.jfree.chart.labels.PieToolTipGenerator;
import org.jfree.data.general.PieDataset;

/**
 * {@link PieToolTipGenerator} for the Riskmonitor.
 */
/*package*/ class PieTooltipGenerator implements PieToolTipGenerator
{
    final PfPlot settings;

    /*package*/PieTooltipGenerator(PfPlot settings)
    {
        this.settings = settings;
    }
    @Override
    public String generateToolTip(PieDataset dataset, Comparable comparable)
    {
        String key = comparable.toString();
        String tooltip = PfPlot.getDataset(settings).buildTooltip(key, PfPlot.getModel(
                settings).getReportModel().getScaleRegistry());
        return PieChartPanel.scaleHtmlFont(tooltip);
    }
}
