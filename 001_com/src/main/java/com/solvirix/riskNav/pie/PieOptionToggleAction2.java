/*
 * Swing action that flips the dual pie plot's shadow visibility when PieChartPanel's aggregation
 * flag is null. It then revalidates and repaints the owning panel so the change shows at once.
 */
package com.solvirix.riskNav.pie;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PieOptionToggleAction2 extends AbstractAction {
	final PieChartPanel owner;
	PieOptionToggleAction2(PieChartPanel owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		DualPiePlot plot = PieChartPanel.getPlot(this.owner);
		boolean shadow = PieChartPanel.getPlot(this.owner).hasShadow();
		if (flags == null) {
			shadow = !shadow;
		}
		plot.setShadowVisible(shadow);
		owner.revalidate();
		owner.repaint();
	}
}
