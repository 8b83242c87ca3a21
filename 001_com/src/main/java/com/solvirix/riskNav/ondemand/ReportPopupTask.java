/*
 * Displays the HTML text in an information dialog with a null parent, converting the builder to a
 * string at run time, not at construction.
 */
package com.solvirix.riskNav.ondemand;

import javax.swing.JOptionPane;

final class ReportPopupTask implements Runnable {

    final StringBuilder html;
    final String title;

    ReportPopupTask(StringBuilder htmlText, String title) {
        html = htmlText;
        this.title = title;
    }

    @Override
    public void run() {
        JOptionPane.showMessageDialog(null, html.toString(), title, JOptionPane.INFORMATION_MESSAGE);
    }
}
