/*
 * Shows a modal warning over the topmost window. The localized missing-margin-result text is the
 * body, and the stored message is passed as the dialog title.
 */
package com.solvirix.riskNav.ondemand;

import javax.swing.JOptionPane;

import ji18n.RiskNavLanguage;

import riskenv.Directory;

final class MissingResultDialogTask implements Runnable {

    final String message;

    MissingResultDialogTask(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        JOptionPane.showMessageDialog(Directory.getInstance().getIaAdapter().getTopmostWindow(), RiskNavLanguage.getInstance().getString("RiskNav.MissingMarginResultWarning"), message, JOptionPane.WARNING_MESSAGE);
    }
}
