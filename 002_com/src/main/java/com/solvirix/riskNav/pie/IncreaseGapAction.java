/*
 * Keyboard action that widens the pie gap by expanding the panel's plot, then revalidates and
 * repaints the panel so the change shows.
 */
package com.solvirix.riskNav.pie;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class IncreaseGapAction extends AbstractAction {
    IncreaseGapAction(final PieChartPanel owner) { panel = owner; }
    @Override
    public void actionPerformed(final ActionEvent e) {
        PieChartPanel.plotOf(panel).expand();
        panel.revalidate();
        panel.repaint();
    }
    final PieChartPanel panel;
}
