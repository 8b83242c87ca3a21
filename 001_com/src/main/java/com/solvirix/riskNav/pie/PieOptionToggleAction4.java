/*
 * Swing action that flips the dual pie plot's enabled state when PieChartPanel's aggregation flag
 * is null. It then revalidates and repaints the owning panel so the change is drawn.
 */
package com.solvirix.riskNav.pie;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PieOptionToggleAction4 extends AbstractAction {
	final PieChartPanel owner;
	PieOptionToggleAction4(PieChartPanel owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		DualPiePlot plot = PieChartPanel.getPlot(this.owner);
		boolean enabled = PieChartPanel.getPlot(this.owner).isEnabled();
		if (flags == null) {
			enabled = !enabled;
		}
		plot.setEnabled(enabled);
		owner.revalidate();
		owner.repaint();
	}
}
