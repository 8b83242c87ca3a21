/*
 * Opens the chart panel's save dialog through doSaveAs; an IOException while writing is logged
 * rather than thrown, and the panel is revalidated and repainted in either case.
 */
package com.solvirix.riskNav.pie;

import com.ib.jolt.util.log.LogWriter;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

/**
 * Saves the pie chart to file.
 */
/*package*/class SaveAsAction extends AbstractAction
{
    final PieChartPanel panel;

    /*package*/SaveAsAction(PieChartPanel panel)
    {
        super();
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            panel.getChartPanel().doSaveAs();
        }
        catch (IOException error)
        {
            LogWriter.Error(this, e);
        }
        panel.revalidate();
        panel.repaint();
    }
}
