/*
 * Swing action that flips the dual pie plot's exploded setting when PieChartPanel's aggregation
 * flag is null. It then revalidates and repaints the owning panel so the new look is drawn.
 */
package com.solvirix.riskNav.pie;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PieOptionToggleAction extends AbstractAction {
	final PieChartPanel owner;
	PieOptionToggleAction(PieChartPanel owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		DualPiePlot plot = PieChartPanel.getPlot(this.owner);
		boolean exploded = PieChartPanel.getPlot(this.owner).isExploded();
		if (flags == null) {
			exploded = !exploded;
		}
		plot.setExploded(exploded);
		owner.revalidate();
		owner.repaint();
	}
}
