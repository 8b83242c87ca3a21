/*
 * Builds each pie legend entry as a swatch plus a label. The label shows the section's name with
 * its delta sign, is coloured by its pnl sign, and is framed when its key is the selected one.
 * Every lookup goes through the panel's pie state, keyed by the item's label. The entry sits in a
 * container whose getToolTipText supplies the hover text.
 */
package com.solvirix.riskNav.pie;

import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Color;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.block.Block;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.BorderArrangement;
import org.jfree.chart.block.CenterArrangement;
import org.jfree.chart.block.LabelBlock;
import org.jfree.chart.title.LegendGraphic;
import org.jfree.chart.title.LegendItemBlockContainer;
import org.jfree.chart.title.LegendTitle;

class PieLegendTitle extends LegendTitle {
	
	final PieChartPanel plot;
	
	PieLegendTitle(PieChartPanel plot, LegendItemSource itemSource) {
		super(itemSource);
		this.plot = plot;
	}
	
    /**
     * Copies the shape, fill, line and outline settings from the item onto the swatch.
     */
    protected Block createLegendItemBlock(LegendItem item) {
    	
        LegendGraphic lg = new LegendGraphic(item.getShape(), 
                item.getFillPaint());
        lg.setFillPaintTransformer(item.getFillPaintTransformer());
        lg.setShapeFilled(item.isShapeFilled());
        
        lg.setLine(item.getLine());
        lg.setLineStroke(item.getLineStroke());
        lg.setLinePaint(item.getLinePaint());
        lg.setLineVisible(item.isLineVisible());
        lg.setShapeVisible(item.isShapeVisible());
        lg.setShapeOutlineVisible(item.isShapeOutlineVisible());
        lg.setOutlinePaint(item.getOutlinePaint());
        lg.setOutlineStroke(item.getOutlineStroke());
        lg.setPadding(this.getLegendItemGraphicPadding());
        // The tooltip container is used instead of a plain LegendItemBlockContainer so that
        // hovering the entry shows the section's tooltip.
        LegendItemBlockContainer result = new LegendItemTooltipContainer(this, new BorderArrangement(), item.getDataset(),
                item.getLabel(), item);
        lg.setShapeAnchor(this.getLegendItemGraphicAnchor());
        lg.setShapeLocation(this.getLegendItemGraphicLocation());
        result.add(lg, this.getLegendItemGraphicEdge());
        
        // A PLUS delta sign appends ' +', a MINUS appends ' -', and anything else appends two
        // spaces, so every label gains the same number of characters.
        LabelBlock lb = new LabelBlock(PieChartPanel.pieStateOf(plot).getLabel(item
        		.getLabel())+(PieChartPanel.pieStateOf(plot).getDeltaSign(item
        				.getLabel())==PfDataset.Sign.PLUS?" +":(PieChartPanel.pieStateOf(plot).getDeltaSign(item
        						.getLabel())==PfDataset.Sign.MINUS?" -":"  ")), this.getItemFont(),
                this.getItemPaint());
        
        // The item font passed to the constructor above is replaced by the shared menu font
        // source.
        lb.setFont(MenuItemFactory.fontSource.getFont());
        
        // Only the entry whose label equals the selected key gets the legend border.
        if (item.getLabel().equals(PieChartPanel.pieStateOf(plot).getSelectedKey())) {
        	
        	lb.setFrame(PieChartPanel.getLegendBorder());
        	
        }
        
        lb.setPadding(this.getItemLabelPadding());          
        
        Color color=null;
        
        // The label colour follows the pnl sign, and any value other than PLUS or MINUS is shown
        // in the zero colour.
        switch (PieChartPanel.pieStateOf(plot).getPnlSign(item.getLabel())) {
        
        case PLUS:
        	color = PieChartPanel.getPlusColor();
        	break;
        	
        case MINUS:
        	color = PieChartPanel.getMinusColor();
        	break;
        	
        default:
        	color = PieChartPanel.getZeroColor();
        	
        }
        
        lb.setPaint(color);
        
        result.add(lb); 
        
        
        result.setURLText(item.getURLText());
        
        // The entry is wrapped in a centred container, so the block returned is that wrapper
        // rather than the tooltip container itself.
        BlockContainer title = new BlockContainer(new CenterArrangement());
        
        title.add(result);
        
        return title;
    }
    
}
