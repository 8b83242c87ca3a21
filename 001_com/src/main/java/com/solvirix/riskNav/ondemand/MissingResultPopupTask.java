/*
 * Displays a warning dialog parented to getIaAdapter's topmost window. Its body is the localized
 * missing-margin-result text and its title is the message given at construction.
 */
package com.solvirix.riskNav.ondemand;

import javax.swing.JOptionPane;

import ji18n.RiskNavLanguage;

import riskenv.Directory;

final class MissingResultPopupTask implements Runnable {

    final String message;

    MissingResultPopupTask(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        JOptionPane.showMessageDialog(Directory.getInstance().getIaAdapter().getTopmostWindow(), RiskNavLanguage.getInstance().getString("RiskNav.MissingMarginResultWarning"), message, JOptionPane.WARNING_MESSAGE);
    }
}
