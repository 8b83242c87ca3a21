/*
 * Swing action that flips the owner panel's shadow setting when PieChartPanel's aggregation flag
 * is null. Unlike the option actions, it uses the panel's own setting rather than the plot's, then
 * revalidates and repaints.
 */
package com.solvirix.riskNav.pie;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PieToggleAction extends AbstractAction {

	final PieChartPanel owner;

	PieToggleAction(PieChartPanel owner) {
		this.owner = owner;
	}
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		boolean flag = this.owner.isShadowsEnabled();
		if (flags==null) {
			flag = !flag;
		}
		owner.setShadows(flag);
		owner.revalidate();
		owner.repaint();
	}
}
