/*
 * Lets the user type one or more contract ids into an input dialog and adds each valid id as a
 * zero-quantity selected position to the portfolio's virtual portfolio through the trader adapter.
 * The portfolio is held weakly, so the action does nothing once it has been collected, and it also
 * does nothing while the portfolio is read-only.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import riskenv.IaTraderIf;
import riskenv.ia.VirtualPortfolioIf;

final class AddConidPositionsAction extends AbstractAction {
    final WeakReference portfolioRef;

    AddConidPositionsAction(final String name, final WeakReference portfolioRef) {
        super(name);
        this.portfolioRef = portfolioRef;
    }

    /**
     * Always reports enabled regardless of setEnabled calls, so the action can never be greyed
     * out.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Portfolio portfolio = (Portfolio) portfolioRef.get();
        if (portfolio != null && !portfolio.isReadOnly()) {
            final String result = JOptionPane.showInputDialog("Add conid position(s)...");
            if (result != null) {
                // Adjacent separators produce empty tokens, so "12, 34" splits into "12", "",
                // "34".
                for (final String conidStr : result.split("[ \t\n,;]")) {
                    try {
                        final String s = conidStr.trim();
                        final int len = s.length();
                        // The -1 default lets empty tokens fail the positivity check below. Tokens
                        // that are not numbers throw and are swallowed by the catch, so the
                        // remaining ids are still added.
                        int conid = -1;
                        if (len > 0) {
                            conid = Integer.parseInt(s);
                        }

                        if (conid > 0)
                            AppLog.getTraderAdapter().addSelectedPosition(
                                    (VirtualPortfolioIf) portfolio.getRiskNavContext().getPortfolioAnalysis().getPortfolio(),
                                    new IaTraderIf.Pos(new ContractID(conid), 0.0));
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }
}
