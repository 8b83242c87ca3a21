/*
 * Flips the plot's shadow flag through PieChartPanel.plotOf, reading hasShadow and writing its
 * negation, then revalidates and repaints the panel so the chart redraws with the new setting.
 */
package com.solvirix.riskNav.pie;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Toggles the label state of the plot.
 */
/*package*/class LabelToggleAction extends AbstractAction
{
    final PieChartPanel panel;

    /*package*/LabelToggleAction(PieChartPanel panel)
    {
        super();
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        PieChartPanel.plotOf(panel).setShadowEnabled(
                !PieChartPanel.plotOf(panel).hasShadow());
        panel.revalidate();
        panel.repaint();
    }
}
