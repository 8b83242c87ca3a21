/*
 * Flips the panel's own legend visibility rather than a plot setting, then revalidates and
 * repaints so the layout shows or hides the legend.
 */
package com.solvirix.riskNav.pie;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Toggles the legend of the plot.
 */
/*package*/class LegendToggleAction extends AbstractAction
{
    final PieChartPanel panel;

    /*package*/LegendToggleAction(PieChartPanel panel)
    {
        super();
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        panel.setLegendVisible(!panel.isLegendVisible());
        panel.revalidate();
        panel.repaint();
    }
}
