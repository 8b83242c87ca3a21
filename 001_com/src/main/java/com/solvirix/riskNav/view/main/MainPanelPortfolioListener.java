/*
 * Reacts to portfolio event sets by updating the status bar panel through StatusBarView's static
 * helpers. A closed portfolio detaches this listener and cancels any pending risk request before
 * anything else is looked at. Otherwise, margin-setting changes re-request the margin, and a base
 * currency change rebuilds the margin info while skipping the value, margin and refresh steps that
 * all other sets go through. The panel is revalidated and repainted only when some step flagged a
 * change.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.util.MoreCollections;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.ProductPortfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;

import java.util.Set;

import odmtp.OdRiskServiceControlIf;

/**
 * A special refresh listener.
 */
class MainPanelPortfolioListener implements PortfolioListenerIf {

	MainPanelPortfolioListener ( StatusBarView p ) {
		panel = p;
	}
	
	@Override
	public void onPortfolioEvents ( Portfolio pf, Set<PoEvent> events ) {
boolean change = false;

// Returns at once, so no other event in the same set is handled and nothing is repainted.
if ( PoEvent.isRealPfClosed( pf, events ) ) {
	pf.removeListener( this);
	OdRiskServiceControlIf rsc = StatusBarView.getRiskServiceControl( panel);
	if ( rsc != null ) rsc.cancelRequest();
	return;				// portfolio closed
}

// inform about other margin relevant changes
if ( MoreCollections.containsAny( events,
		new Object[] { PoEvent.MARGIN_TYPE, PoEvent.MARGIN_MODE, PoEvent.IB_ENTITY } ) ) {
	// Forces a new margin request, but only when margin is displayed and the portfolio is not
	// excluded from margin.
	if ( StatusBarView.isMarginShown( panel) && !pf.isMarginExcluded() ) panel.requestMargin( pf, true);
}

if ( events.contains( PoEvent.DECIMAL_SETTINGS) ) {
	panel.updateDisplay( pf, true);
	change = true;
}

if ( events.contains( PoEvent.BETA_WEIGHTED_PORTFOLIO) ) {
	StatusBarView.setBetaWeighting( panel, pf.isBetaWeighted() );
	change = true;
}

// a base currency change ends the processing of this event set
if ( events.contains( PoEvent.BASE_CURRENCY) ) {
	// For a margin-excluded portfolio the base currency event does nothing, yet the else branch
	// below is still skipped.
	if ( !pf.isMarginExcluded() ) {
		if ( StatusBarView.isMarginShown( panel) )
			StatusBarView.setMarginReport( panel, (BriefMarginReport) null );
		StatusBarView.updateMarginInfo( panel, pf );
		panel.updateDisplay( pf, true);
		change = true;
	}
}
else {
	// RESETED clears every tab's aggregation model and acts as if net liquidation value, both
	// margins and a full refresh had all been signalled.
	boolean isNavActivated = events.contains( PoEvent.RESETED);

	if ( isNavActivated )
		for ( ProductPortfolio tab : pf.getStructure().getAllTabs() ) tab.getAggregationModel().clear();

	// NLV
	if ( isNavActivated || events.contains( PoEvent.NET_LIQUIDATION_VALUE) ) {  
		StatusBarView.updateNetLiquidationValue( panel, pf);
		change = true;
	}

	// maintenance margin
	if ( pf.isMarginAvailable() && !pf.isStale() && ( isNavActivated || events.contains( PoEvent.MAINTENANCE_MARGIN) ) ) {
		StatusBarView.updateMaintenanceMargin( panel, pf);
		change = true;
	}

	// initial margin
	if ( pf.isMarginAvailable() && !pf.isStale() && ( isNavActivated || events.contains( PoEvent.INITIAL_MARGIN) ) ) {
		StatusBarView.updateInitialMargin( panel, pf);
		change = true;
	}

	// These events invalidate a shown margin before refreshing; the two events in the else branch
	// refresh without invalidating.
	if ( PoEvent.containsAtLeastOneElement( events,
			PoEvent.PF_RESUMED,
			PoEvent.POSITION_REMOVED,
			PoEvent.POSITION_SIZE_CHANGED,
			PoEvent.RESOLVED,
			PoEvent.RESETED ) ) { 
		if ( StatusBarView.isMarginShown( panel) ) panel.invalidateMargin( true);
		refreshPanel( pf );
	}

	else if ( PoEvent.containsAtLeastOneElement( events, PoEvent.CONTRACT_RISK_CHANGED, PoEvent.SHOULD_REFRESH ) )
		refreshPanel( pf );
}

if ( change) {
	panel.revalidate();
	panel.repaint();
}
}

// fill content with fresh info
private void refreshPanel( Portfolio pf) {
	StatusBarView.updatePortfolioInfo( panel, pf);

	StatusBarView.updateNetLiquidationValue( panel, pf);

	StatusBarView.updateRiskInfo( panel, pf);

	// Margin is requested without forcing, and only when it is shown.
	if ( !StatusBarView.isMarginShown( panel) ) return;
	panel.requestMargin( pf, false);
}

final StatusBarView panel;
}
