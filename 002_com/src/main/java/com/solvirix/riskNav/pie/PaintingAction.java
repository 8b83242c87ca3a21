/*
 * Keyboard action that flips whether the panel's plot shows labels, then repaints the panel. While
 * PieChartPanel's guard is non-null, 'guard != null ^ visible' evaluates to !visible.
 */
package com.solvirix.riskNav.pie;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PaintingAction extends AbstractAction {
    PaintingAction(final PieChartPanel owner) { panel = owner; }
    @Override
    public void actionPerformed(final ActionEvent e) {
        final int[] guard = PieChartPanel.getGuard();
        PieChartPanel.plotOf(panel).setLabelsVisible(guard != null ^
            PieChartPanel.plotOf(panel).getLabelsVisible());
        panel.revalidate();
        panel.repaint();
    }
    final PieChartPanel panel;
}
