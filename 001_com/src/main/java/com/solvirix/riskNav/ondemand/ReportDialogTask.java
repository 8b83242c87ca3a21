/*
 * Shows the built HTML in an information message dialog with no parent window; the text is read
 * from the builder only when run.
 */
package com.solvirix.riskNav.ondemand;

import javax.swing.JOptionPane;

final class ReportDialogTask implements Runnable {

    final StringBuilder html;
    final String title;

    ReportDialogTask(StringBuilder htmlText, String title) {
        html = htmlText;
        this.title = title;
    }

    @Override
    public void run() {
        JOptionPane.showMessageDialog(null, html.toString(), title, JOptionPane.INFORMATION_MESSAGE);
    }
}
