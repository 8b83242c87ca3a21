/*
 * Zooms the pie plot with the mouse wheel. On the path where the aggregation flag is null, a
 * positive rotation (wheel turned toward the user) runs shrinkAnimation. A zero or negative
 * rotation runs growAnimation.
 */
package com.solvirix.riskNav.pie;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Allows to zoom in/out the pie chart via wheel.
 */
class PieWheelListener implements MouseWheelListener {

	final PieChartPanel owner;

	PieWheelListener(PieChartPanel owner) {
		this.owner = owner;
	}
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		if (flags == null) {
			if (e.getWheelRotation()> 0) {
				PieChartPanel.getPlot(owner).shrinkAnimation();
			}
			else {
				PieChartPanel.getPlot(owner).growAnimation();
			}
		}
		if (flags==null) {
			return;
		}
		PieChartPanel.getPlot(owner).growAnimation();
	}
}
