/*
 * A legend entry container that answers tooltip requests with the pie's tooltip for the entry's
 * key, scaled to the panel's HTML font size.
 */
package com.solvirix.riskNav.pie;


import org.jfree.chart.LegendItem;
import org.jfree.chart.block.Arrangement;
import org.jfree.chart.title.LegendItemBlockContainer;
import org.jfree.data.general.Dataset;

class LegendItemTooltipContainer extends LegendItemBlockContainer {
	
	final PieLegendTitle owner;
	final LegendItem legendItem;

	LegendItemTooltipContainer(PieLegendTitle owner, Arrangement arrangement, Dataset dataset, Comparable key, LegendItem legendItem) {
        
		super(arrangement, dataset, key);
		this.legendItem = legendItem;
		this.owner = owner;
		
	}
	
    /**
     * The legend item shows the tooltip of its slice, formatted for the model's current measure.
     */
    public String getToolTipText() {
    	
        // The item's label doubles as the section key given to the pie state, together with the
        // report model's scale registry.
        String colorKey = legendItem.getLabel();
        
        String tooltip = PieChartPanel.pieStateOf(owner.plot).buildTooltip(colorKey, PieChartPanel.modelOf(owner.plot).getReportModel().getScaleRegistry());
        
        return PieChartPanel.scaleHtmlFont(tooltip);
        
    }
}
