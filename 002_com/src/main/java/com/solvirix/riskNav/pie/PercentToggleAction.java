/*
 * Flips the plot's circular flag through PieChartPanel.plotOf, reading isCircular and writing its
 * negation, then revalidates and repaints the panel to redraw the chart.
 */
package com.solvirix.riskNav.pie;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Toggles the percentage display of the plot.
 */
/*package*/class PercentToggleAction extends AbstractAction
{
    final PieChartPanel panel;


    /*package*/PercentToggleAction(PieChartPanel panel)
    {
        super();
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        PieChartPanel.plotOf(panel).setCircular(
                !PieChartPanel.plotOf(panel).isCircular());
        panel.revalidate();
        panel.repaint();
    }
}
