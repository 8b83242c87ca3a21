/*
 * Restores factory settings after confirmation. It builds a translated message and title through
 * RiskNavLanguage and shows an OK/Cancel dialog over the model window's component. Only on OK does
 * it log RN.ResetSettings and call restoreDefaults on the OLAP model. Cancel or closing the dialog
 * changes nothing.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import ji18n.RiskNavLanguage;

class RestoreDefaultsListener
implements ActionListener {
    RestoreDefaultsListener(final ReportMenu owner, final OlapModel model) {
        this.owner = owner;
        this.model = model;
    }
    public void actionPerformed(final ActionEvent e) {
        final String restoreFactoryConfirm = RiskNavLanguage.getInstance().translate("RiskNav.RestoreFactoryConfigurationText") + " ";
        final String restoreFactoryTitle = RiskNavLanguage.getInstance().translate("RiskNav.RestoreFactoryConfigurationTitle");
        // JOptionPane.OK_OPTION and YES_OPTION share the value 0, so pressing OK passes this test.
        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(model.getWindow().getComponent(),restoreFactoryConfirm,restoreFactoryTitle,JOptionPane.OK_CANCEL_OPTION)) {
            Messages.log("RN.ResetSettings");
            model.restoreDefaults();
        }
    }
    private final ReportMenu owner;
    private final OlapModel model;
}
