/*
 * Resets and recalculates the aggregation model of each non-null product portfolio in the weakly
 * held portfolio and of their OSA child portfolios, then refreshes the TPS panel. The feature
 * switch is turned on before any reset happens.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.ProductPortfolio;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

final class ResetPositionsAction extends AbstractAction {
    final WeakReference portfolioRef;

    ResetPositionsAction(final String name, final WeakReference portfolioRef) {
        super(name);
        this.portfolioRef = portfolioRef;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Portfolio portfolio = (Portfolio) portfolioRef.get();
        if (portfolio != null) {
            AppLog.getFeatureSwitch().setEnabled(true);
            System.out.println("-- reset positions --");
            resetPositions(portfolio, true);
            // Without a RiskNavContext the models have still been reset, but no panel refresh
            // follows.
            final RiskNavContext context = portfolio.getRiskNavContext();
            if (context == null) {
                return;
            }
            context.getTpsPanel().refresh(true, false);
        }
    }

    /**
     * Recursion goes one level deep. Children are visited with includeChildren false, so the OSA
     * children of a child portfolio are not reset.
     */
    private void resetPositions(final Portfolio portfolio, final boolean includeChildren) {
        for (final ProductPortfolio productPortfolio : portfolio.getProductModel().getProductPortfolios()) {
            if (productPortfolio != null) {
                resetTpsState(productPortfolio.getAggregationModel());
            }

            // A null entry skips the reset above and also fails this instanceof test, so it is
            // passed over entirely.
            if (includeChildren && productPortfolio instanceof OsaPortfolio) {
                for (final OsaType osaType : OsaType.VALUES) {
                    final Portfolio child = ((OsaPortfolio) productPortfolio).getOsaPortfolio(osaType);
                    if (child != null) {
                        resetPositions(child, false);
                    }
                }
            }

        }
    }

    private void resetTpsState(final BaseAggregationModel model) {
        model.reset();
        model.recalculate();
    }
}
