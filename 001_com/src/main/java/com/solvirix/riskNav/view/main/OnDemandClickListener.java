/*
 * Mouse listener for a MarginSensPanel that, on each click, opens the P&L tab for the panel's
 * current portfolio through OnDemandMarginUtils.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.ondemand.OnDemandMarginUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class OnDemandClickListener extends MouseAdapter {

        final MarginSensPanel owner;

        OnDemandClickListener(MarginSensPanel owner) {
            this.owner = owner;
        }

        public void mouseClicked(MouseEvent e) {
            // Clicks are ignored while the panel reports that it is not runnable.
            if (!MarginSensPanel.isRunnable(owner))
                return;
            Portfolio pf = MarginSensPanel.getPortfolioHolder(owner).getPortfolio();
            OnDemandMarginUtils.activatePnLTab(pf);
        }
    }
