/*
 * Shows two dashboard rows, the portfolio's weighted beta and its average beta, each written into
 * the value label of one of two cells handed to the base panel. refresh looks up the exposure
 * summary of the portfolio root for its tab category and formats both measures through
 * setBetaLabel, while refreshOnEvents picks from the event set whether to change visibility and
 * whether to refresh.
 */
package com.solvirix.riskNav.view.main.dashboard;

import com.ib.jolt.math.Doubles;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.db.rdbms.PortfolioExposureSummary;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.Color;
import java.util.Set;
import java.util.function.Function;

import javax.swing.JLabel;

/**
 * A panel to display the portfolio beta and the average beta in the dashboard
 */
public class BetaDashboardPanel extends BaseDashboardPanel {
	
	public BetaDashboardPanel(Color color, int stripIndex, boolean isVisible) {
		// No currency supplier is passed, so with no check token set the base panel falls back to
		// its default supplier; the cell order fixes item 0 as weighted beta and item 1 as average
		// beta, which the label getters rely on.
		super(color, null, stripIndex, 
				new DashBoardCurrencyCell(Messages.getText("PortfolioBetaLabel") + ": ", "PfBeta"), 
				new DashBoardCurrencyCell(Messages.getText("RiskMeasure.AvgBetaCaption") + ": ", "AvgBeta"));
		
		setVisible(isVisible);
	}

	/** {@inheritDoc} */
	@Override 
	public void refresh(Portfolio portfolio) {
		String checkToken = getCheckToken();
		// With no check token set, p is null for a portfolio that is not beta weighted, so neither
		// label is touched and both keep their previous text.
		Portfolio p = checkToken != null || portfolio.isBetaWeighted() ? portfolio : null;
		
		// nothing needs to be done in non beta mode
		if (checkToken != null || p != null) {
			TabCategory category = p.getTabCategory();
			// The summary can be null; setBetaLabel then shows the ellipsis placeholder instead of
			// a number.
			PortfolioExposureSummary summary = portfolio.getDatabase().findPosition(portfolio.getRootId(), category);
			MeasureFormatSettings msFormat = MeasureFormatSettings.fromRiskSession(portfolio);
			setBetaLabel(RiskMeasure.WeightedBeta, summary, msFormat, PortfolioExposureSummary::getWeightedBeta, getWeightedBetaLabel());
			setBetaLabel(RiskMeasure.AverageBeta, summary, msFormat, PortfolioExposureSummary::getAverageBeta, getAverageBetaLabel());
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void refreshOnEvents(Portfolio portfolio, Set<PoEvent> events) {
		String checkToken = getCheckToken();
		// isRefreshMode is reused three times: for the beta-weighted visibility toggle, then for
		// REFERENCE_CONID, then overwritten by the broad event check, so only that last result
		// reaches the offline guard below.
		boolean isRefreshMode = events.contains(PoEvent.BETA_WEIGHTED_PORTFOLIO);
		
		if (checkToken == null) {
			if (isRefreshMode) {
				boolean isWeighted = portfolio.isBetaWeighted();
				setVisible(isWeighted);
			}

			// A REFERENCE_CONID event refreshes right away, even for an offline portfolio; if the
			// set also holds one of the listed events, refresh runs a second time below.
			if ((isRefreshMode = events.contains(PoEvent.REFERENCE_CONID))) {
				refresh(portfolio);
			}

			isRefreshMode = PoEvent.containsAtLeastOneElement(events, PoEvent.PF_RESUMED, PoEvent.POSITION_REMOVED,
					PoEvent.POSITION_SIZE_CHANGED, PoEvent.RESOLVED, PoEvent.RESETED, PoEvent.CONTRACT_RISK_CHANGED,
					PoEvent.SHOULD_REFRESH, PoEvent.DECIMAL_SETTINGS);
		}
		
		// Offline portfolios skip this refresh, so their labels keep the last shown values.
		if (isRefreshMode && !portfolio.isOffline())
			{ refresh(portfolio); }
	}

	// *** Helpers ***

	private JLabel getWeightedBetaLabel() 	{ return items.get(0).getValueLabel(); }
	private JLabel getAverageBetaLabel() 	{ return items.get(1).getValueLabel(); }
	
	private static void setBetaLabel(RiskMeasure measure, PortfolioExposureSummary summary, MeasureFormatSettings msFormat, 
			Function<PortfolioExposureSummary, Double> getMeasureFunc, JLabel labelToSet) {
		String checkToken = getCheckToken();
		String text;
		if (checkToken == null && summary == null) {
			labelToSet.setText(RiskNavConstants.pivotEllipsis);
		} else {
			
			if (checkToken == null && msFormat != null) {
				// With format settings, the value is scaled and formatted for the given measure;
				// without them the raw number is printed, after Doubles.notNull handles a null
				// result.
				text = msFormat.formatScaledValue(measure, getMeasureFunc.apply(summary));
			} else {
				Double value = checkToken == null ? getMeasureFunc.apply(summary) : (Double) (Object) msFormat;
				text = Double.toString(Doubles.notNull(value));
			}
			
			labelToSet.setText(text);
		}
	}
}
