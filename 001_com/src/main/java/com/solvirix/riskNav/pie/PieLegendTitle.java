/*
 * Builds each legend entry as a shape graphic with a coloured text label, wrapped in its own
 * centred container. The label text and colour come from the pie state of the owning
 * PieChartPanel. A sign suffix follows the display label, and the colour follows the value sign.
 * The entry matching the pie state's selection gets a border frame, but only while
 * PieChartPanel.getFlags returns null.
 */
package com.solvirix.riskNav.pie;

import com.solvirix.pivot.view.FontMgr.FontType;

import java.awt.Color;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.block.Block;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.BorderArrangement;
import org.jfree.chart.block.CenterArrangement;
import org.jfree.chart.block.LabelBlock;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.title.LegendGraphic;
import org.jfree.chart.title.LegendItemBlockContainer;
import org.jfree.chart.title.LegendTitle;

class PieLegendTitle extends LegendTitle {
	final PieChartPanel owner;

	PieLegendTitle(PieChartPanel owner, LegendItemSource source) {
		super(source);
		this.owner = owner;
	}

	@Override
	protected Block createLegendItemBlock(LegendItem item) {

		// The graphic copies the shape, line and outline settings of the legend item so it matches
		// the plotted section.
		LegendGraphic lg = new LegendGraphic(item.getShape(), item.getFillPaint());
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
		lg.setPadding(getLegendItemGraphicPadding());
		// The container carries the item and its dataset, and its border arrangement lets the
		// graphic sit on the configured edge beside the label.
		LegendItemBlockContainer container = new LegendItemContainer(this, new BorderArrangement(), item.getDataset(),
				item.getLabel(), item);

		int point[] = PieChartPanel.getFlags();

		lg.setShapeAnchor(getLegendItemGraphicAnchor());
		lg.setShapeLocation(getLegendItemGraphicLocation());
		container.add(lg, getLegendItemGraphicEdge());

		// The suffix is " +" for PLUS, " -" for MINUS and two spaces otherwise, so every label
		// ends in exactly two characters.
		LabelBlock label = new LabelBlock(

				PieChartPanel.pieStateOf(owner).getDisplayLabel(item.getLabel()) +

						(PieChartPanel.pieStateOf(owner).getSign(item.getLabel()) == PfDataset.Sign.PLUS ? " +"
								: (PieChartPanel.pieStateOf(owner).getSign(item.getLabel()) == PfDataset.Sign.MINUS
										? " -"
										: "  ")),

				getItemFont(), getItemPaint());
		// Replaces the item font passed to the constructor with the base font.
		label.setFont(FontType.BASE.getFont());

		// Frame and padding are applied only when no flags are set. The frame marks the label
		// equal to the pie state's selection.
		if ((point == null)) {
			if (item.getLabel().equals(PieChartPanel.pieStateOf(owner).getFlags())) {
				label.setFrame(new LineBorder());
			}
			label.setPadding(getItemLabelPadding());
		}

		// The text colour follows the value sign, which is queried separately from the suffix
		// sign, and it overrides the item paint passed to the constructor.
		Color clr = null;
		switch (PieChartPanel.pieStateOf(owner).getValueSign(item.getLabel())) {
		case PLUS:
			clr = PieChartPanel.getGreenColor();
			break;
		case MINUS:
			clr = PieChartPanel.getRedColor();
			break;
		default:
			clr = PieChartPanel.getBlueColor();
			break;
		}

		label.setPaint(clr);

		container.add(label);
		container.setURLText(item.getURLText());

		// Wrapping the entry in a centre-arranged container keeps it centred within the space the
		// legend layout gives it.
		BlockContainer bc = new BlockContainer(new CenterArrangement());
		bc.add(container);
		return bc;

	}
}
