package com.solvirix.riskNav.pie;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Listens to events of the mouse wheel and collapses or expands the plot.
 */
/*package*/class PieWheelListener implements MouseWheelListener
{
    final PieChartPanel panel;

    /*package*/PieWheelListener(PieChartPanel panel)
    {
        super();
        this.panel = panel;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e)
    {
        // A rotation of zero or less, wheel moved away from the user, collapses; any positive
        // rotation expands.
        if ( e.getWheelRotation() <= 0 )
        {
            PieChartPanel.plotOf(panel).collapse();
            return;
        }
        PieChartPanel.plotOf(panel).expand();
    }
}
