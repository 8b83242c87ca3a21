package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.margin.MarginView2;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/** OLAP setup for the margin scenario and notes tabs */
class MarginScenarioTab extends BaseTab
{
	/**
	 * The tab works on rtab, its own model, while rdesk is only kept as the parent model.
	 */
	MarginScenarioTab(OlapModel rdesk, OlapModel rtab){
		super(rtab);
		parentModel = rdesk;
	}

	/** Set up the table for a margin scenario report */
	@Override
	public void reset() {
		Report mr = getReport();
		// Any other report type is logged and left alone, so the table is not changed.
		if( !(mr instanceof MarginScenarioReport))
			{
			LogWriter.Warn(this, new Object[]{"Unexpected report on Margin Scnearios tab", mr});
			return;
			}
		PnLTab.setupTable(getPivotTable(), getTab(), getSession(), getFormat(), (MarginScenarioReport)mr);
		}

	/** @return true on the margin notes tab while the notes view is visible */
	@Override
	public boolean needsRefresh(){
		RiskNavContext session = getSession();
		// Only a connected session has a main view with a notes panel.
		if( session instanceof RiskNavFrame && getTab() != null)
			{
			if( getTabCategory() == TabCategory.MarginNotes)
				{
				MarginView2 panel = ((RiskNavFrame)session).getMainView().getNotesView();
				return panel != null && panel.isVisible();
				}
			}
		return false;
		}

	/** the model that created this tab */
	final OlapModel parentModel;
}
