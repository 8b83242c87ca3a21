/*
 * Handles the configure-all-portfolios action: logs the RN.ConfigureAllPortfolios key through
 * Messages, then goes from the OLAP model through its portfolio and settings to the configurator
 * and shows it.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigureAllPortfoliosListener
implements ActionListener {
    ConfigureAllPortfoliosListener(final ReportMenu owner, final OlapModel model) {
        this.owner = owner;
        this.model = model;
    }
    public void actionPerformed(final ActionEvent e) {
        Messages.log("RN.ConfigureAllPortfolios");
        this.model.getPortfolio().getSettings().getConfigurator().show();
    }
    private final ReportMenu owner;
    private final OlapModel model;
}
