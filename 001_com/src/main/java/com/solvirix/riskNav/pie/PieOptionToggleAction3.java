/*
 * Swing action that flips whether the dual pie plot is drawn circular when PieChartPanel's
 * aggregation flag is null. It then revalidates and repaints the owning panel to show the new
 * shape.
 */
package com.solvirix.riskNav.pie;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PieOptionToggleAction3 extends AbstractAction {
	final PieChartPanel owner;
	PieOptionToggleAction3(PieChartPanel owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		DualPiePlot plot = PieChartPanel.getPlot(this.owner);
		boolean circular = PieChartPanel.getPlot(this.owner).isCircular();
		if (flags == null) {
			circular = !circular;
		}
		plot.setCircular(circular);
		owner.revalidate();
		owner.repaint();
	}
}
