package com.solvirix.riskNav.pie;

import java.awt.Color;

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
     * The tooltip is built from the colour this label's key takes in the current scheme, not from
     * the legend item's own paint.
     */
    public String getToolTipText() {
    	
        String colorKey = legendItem.getLabel();
        
        Color keyColor = PieChartPanel.colorsOf(owner.plot).colorFor(colorKey, PieChartPanel.modelOf(owner.plot).getSettings().getScheme());
        
        String html = PieChartPanel.scaleHtmlFont(keyColor); 
        
        return html;
        
    }
}
