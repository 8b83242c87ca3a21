/*
 * Turns chart clicks into pie-state selections. On the path where the aggregation flag is null, a
 * click on empty space clears the selection. A click on a pie section selects that section's key.
 * A click on a legend item selects its series key, or clears the selection when that key is null.
 * Clicks on other chart entities change nothing, and mouse movement is ignored.
 */
package com.solvirix.riskNav.pie;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.entity.PieSectionEntity;

class PieClickListener implements ChartMouseListener {
	final PieChartPanel owner;
	PieClickListener(PieChartPanel owner) {
		this.owner = owner;
	}
	@Override
	public void chartMouseClicked(ChartMouseEvent event) {
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		ChartEntity object = event.getEntity();
		if (flags == null) {
			if (object == null) {
				PieChartPanel.pieStateOf(owner).select(null);
				return;
			}
			if (object instanceof PieSectionEntity) {
				// The section key is turned into a string because the pie state selects by the
				// same string keys that PieChartUpdater puts in its slices.
				PieChartPanel.pieStateOf(owner).select(((PieSectionEntity)object).getSectionKey().toString());
				return;
			}
			if (!(object instanceof LegendItemEntity)) return;
		} else if (!(object instanceof PieSectionEntity)) {
			return;
		}
		Comparable symbol = ((LegendItemEntity)object).getSeriesKey();
		block3 : {
			if (flags == null) {
				if (symbol == null) {
					PieChartPanel.pieStateOf(owner).select(null);
					break block3;
				}
				PieChartPanel.pieStateOf(owner).select(symbol.toString());
			}
			if (flags == null) break block3;
			PieChartPanel.pieStateOf(owner).select(null);
		}
		if (flags==null) {
			return;
		}
		PieChartPanel.pieStateOf(owner).select(null);
	}
	@Override
	public void chartMouseMoved(ChartMouseEvent event) {
	}
}
