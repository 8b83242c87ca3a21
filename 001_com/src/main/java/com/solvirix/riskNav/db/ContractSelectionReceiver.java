/*
 * Turns contracts picked elsewhere into selected positions of the current trader's portfolio,
 * until the receiver is disabled.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.Messages;
import riskenv.IaTraderIf;
import riskenv.IaTraderIf.Pos;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ComboKeyITF;
import riskfeed.api.ContractReceiverWithComboKeyITF;

class ContractSelectionReceiver implements ContractReceiverWithComboKeyITF {

    private boolean enabled;
    final Portfolio manager;

    private ContractSelectionReceiver(Portfolio manager) {
        this.manager = manager;
        enabled = true;
    }

    /**
     * Disabling is one-way; nothing here turns the receiver back on.
     */
    public void disable() {
        enabled = false;
    }

    @Override
    public void onContractReceived(ComboKeyITF mkt, ContractID conid, String desc, double price) {
        // Null or invalid conids, and any call after disable, are ignored.
        if (enabled && conid != null && !ContractID.INVALID_CONID.equals(conid)) 
        {
            RiskNavContext context = Portfolio.contextOf(manager);
            if (context == null) {
                return;
            }
            // The trader's portfolio is cast to VirtualPortfolioIf, so it must be of that type.
            VirtualPortfolioIf dest = (VirtualPortfolioIf) context.getTrader().getPortfolio();
            // The combo key, conid and price become one Pos, added through the shared position
            // selector.
            Messages.getPositionSelector().addSelectedPosition(dest, new IaTraderIf.Pos(mkt, conid, price));
        }
    }
}
