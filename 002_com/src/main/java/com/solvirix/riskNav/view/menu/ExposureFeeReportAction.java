/*
 * Opens the charged exposure fee report dialog after logging the action and reporting feature use.
 * The owner's chargedFeeDialog controller is created once, built from the model's data source and
 * made resetable. On later clicks the existing dialog is reset instead of rebuilt, and then it is
 * shown.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.DialogController;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.FeatureReporter;
import com.solvirix.riskNav.view.ChargedExposureFeeContent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExposureFeeReportAction implements ActionListener {
    final OlapModel model;
    final ReportMenu owner;

    ExposureFeeReportAction(ReportMenu owner, OlapModel model) {
        this.owner = owner;
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        LogWriter.Info(this, "Opened charged exposure fee report");
        FeatureReporter.getInstance().report("RN.ExposureFeeCharged", "");

        /** Show Charged Exposure Fee Dialog */
        if (owner.chargedFeeDialog == null) {
            owner.chargedFeeDialog = new DialogController<>(() -> createDialog(model)).resetable();
        } else {
            // Reopening resets the existing controller instead of building a new one. No anchor
            // placement happens here, unlike in the add-position actions.
            owner.chargedFeeDialog.reset();
        }
        owner.chargedFeeDialog.showDialog();
    }

    private static BasicDialog createDialog(OlapModel olapModel) {
        return ChargedExposureFeeContent.createDialog(olapModel.getDataSource());
    }

}
