/*
 * Flips the plot's expanded flag, reading the current value through PieChartPanel.plotOf, then
 * revalidates and repaints the panel so the change shows at once.
 */
package com.solvirix.riskNav.pie;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Toggles the explode state of the plot.
 */
/*package*/class ExplodeToggleAction extends AbstractAction
{
    final PieChartPanel panel;

    /*package*/ExplodeToggleAction(PieChartPanel panel)
    {
        super();
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        PieChartPanel.plotOf(panel).setExpanded(!PieChartPanel.plotOf(panel).getExpanded());
        panel.revalidate();
        panel.repaint();
    }
}
