package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.model.MeasureChangeListener;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.Messages;

/** Helper class to allow other classes to modify the current risk measure and refresh affected tabs */
public class MeasureRefresher implements MeasureChangeListener {

	/**
	 * Create the refresh helper to add/remove measures
	 * @param tab the portfolio tab that has the olap cube
	 */
	public MeasureRefresher( Portfolio tab) {
		tab_ = tab;
	}
	
	/**
	 * Move the given measure in the current report, then update this tab
	 * and the OLAP models of all other active portfolios
	 * @param measureName the measure to move
	 * @param bit how far the measure is moved
	 * @param position not used
	 * @param max not used
	 */
	public void applyRiskMeasure( String measureName, int bit, int position, int max) {
		RiskNavContext context = tab_.getRiskContext();
		if( context == null)
			return;
		OlapModel model = context.getOlapModel();
		if( model == null)
			return;

		// if a risk measure (not a layout measure) changed the cube
		RiskMeasure m = RiskMeasure.getRiskMeasure(measureName);
		if( m != null)
			{
			Report old = model.getReport();
			if( old != null)
				{
				// The measure is moved on the current report first, so the report that attach
				// returns starts from the moved state.
				old.moveMeasureBy(m, bit);
				Report next = model.getReports().attach(old);
				// When attach hands back a different report, it gets the same move too, so both
				// stay in step.
				if( next != old)
					next.moveMeasureBy(m, bit);
				model.reloadAll();

				// update this tab
				model.update();
				}
			}

		// update other tabs
		for( Object obj : Messages.getApp().getPortfolios() )
			{
			Portfolio p = (Portfolio)obj;
			// This tab was already updated above; excluded and disabled portfolios are skipped.
			if( p != tab_ && !p.isClosed() && p.getConfig().isEnabled())
				{
				RiskNavContext other = p.getRiskContext();
				// A portfolio without a context has no OLAP model to update.
				if( other != null)
					other.getOlapModel().update();
				}
			}
	}
	
	/** link to main tab in this window */
	private Portfolio tab_ = null;
	
	
}
