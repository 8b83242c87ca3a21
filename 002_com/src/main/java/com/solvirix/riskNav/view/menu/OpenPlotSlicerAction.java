/*
 * Action that opens the plot slicer dialog for the context of the given report view.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.view.plotslicer.SlicerDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Displays the plot slicer dialog.
 */
@SuppressWarnings("serial")
final class OpenPlotSlicerAction extends AbstractAction
{
    final ReportView model;

    OpenPlotSlicerAction(String label, ReportView model)
    {
        super(label);
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Each invocation creates a new dialog from the view's current context and shows it.
        SlicerDialog.create(model.getContext()).setVisible(true);
    }
}
