/*
 * Holds two beta labels for a portfolio: a weighted one fed by the summary's total exposure and an
 * average one fed by its total delta. A BetaPortfolioListener registered at construction keeps
 * them current. It calls back through the static accessors to toggle visibility and to refresh. A
 * refresh looks up the root exposure summary for the portfolio's tab category and formats both
 * values with the portfolio's measure settings. The value labels stay empty until an event
 * triggers a refresh.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.db.rdbms.PortfolioExposureSummary;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Collections;

/**
 * a utility class for calculating and displaying the beta risk measures of a portfolio, taken from its
 * {@link PortfolioExposureSummary}.
 *
 */
public class RiskBetaPanel {

    private final RiskMeasureLabel weightedBeta;
    private final RiskMeasureLabel averageBeta;

    /** listens for events on portfolio */
    private final PortfolioListenerIf portfolioListener = new BetaPortfolioListener(this);

    public RiskBetaPanel(Portfolio portfolio) {
        this.weightedBeta = new RiskMeasureLabel(RiskMeasure.WeightedBeta, "PortfolioBetaLabel", new WeightedBetaFunction(this));
        this.averageBeta = new RiskMeasureLabel(RiskMeasure.AverageBeta, "RiskMeasure.AvgBetaCaption", new AverageBetaFunction(this));
        // The listener stays registered on the portfolio until it removes itself when the real
        // portfolio closes.
        portfolio.addListener(portfolioListener);
    }

    /** @return the component */
    public RiskMeasureLabel getWeightedBeta() {
        return weightedBeta;
    }

    /** @return the component */
    public RiskMeasureLabel getAverageBeta() {
        return averageBeta;
    }

    /** convenience method for firing a GUI_CLOSED event for the portfolio */
    public void fireGuiClosed(Portfolio portfolio) {
    	// The single GUI_CLOSED event takes the same path as real events, so
    	// PoEvent.isRealPfClosed decides whether the listener detaches.
    	portfolioListener.onPortfolioEvents(portfolio, Collections.singleton(PoEvent.GUI_CLOSED));
    }

    /** 
     * Sets the labels' text
     */
    private void updateMeasures(Portfolio portfolio) {
        // For a portfolio that is not beta weighted, both labels keep their current text.
        if (!portfolio.isBetaWeighted())
            return;

        TabCategory category = portfolio.getTabCategory();
        // A null summary makes both labels show the ellipsis placeholder.
        PortfolioExposureSummary pfSumm = portfolio.getDatabase().findPosition(portfolio.getRootId(), category);

        MeasureFormatSettings measureSettings = MeasureFormatSettings.fromReport(portfolio);

        weightedBeta.updateText(pfSumm, measureSettings);
        averageBeta.updateText(pfSumm, measureSettings);
    }

    static RiskMeasureLabel weightedBetaOf(RiskBetaPanel panel) {
        return panel.weightedBeta;
    }

    static RiskMeasureLabel averageBetaOf(RiskBetaPanel panel) {
        return panel.averageBeta;
    }

    static void refreshMeasures(RiskBetaPanel panel, Portfolio portfolio) {
        panel.updateMeasures(portfolio);
    }
}
