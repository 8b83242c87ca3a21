/*
 * Keyboard action that shrinks the pie gap by collapsing the panel's plot, then revalidates and
 * repaints the panel so the change shows.
 */
package com.solvirix.riskNav.pie;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DecreaseGapAction extends AbstractAction {
    DecreaseGapAction(final PieChartPanel owner) { panel = owner; }
    @Override
    public void actionPerformed(final ActionEvent e) {
        PieChartPanel.plotOf(panel).collapse();
        panel.revalidate();
        panel.repaint();
    }
    final PieChartPanel panel;
}
