package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.FieldEditor;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.view.color.BondContractRenderer;

import javax.swing.JTextField;

import riskfeed.api.IssuerITF;

/** OLAP setup for Bond tab */
public class BondTab extends BaseTab {

	/**
	 * Do nothing
	 * @param model
	 */
	public BondTab(OlapModel model) {
		super(model);
	}

	/**
	 * @return the current report if it is a BondReport
	 */
	public BondReport getBondReport() {
		Report r = getReport();
		// Both checks are needed: the category and the report type can disagree during a tab
		// switch.
		if( getTabCategory() == TabCategory.Bond && r instanceof BondReport)
			return (BondReport)r;
		return null;
	}

	/**
	 * Fill the table for the current Report configuration
	 */
	@Override
	public void reset() {
		BondReport r = getBondReport();
		if( r == null)
			return;

		// allow to edit rows in What-If mode
		if( r.isWhatIf()) {
			LogWriter.Debug(this, new Object[]{"position editor", "SET"});
			JTextField raw = new JTextField();
			raw.setFont(LayoutConstants.CELL_RENDERER.getFont());
			// Unlike the Margin Sensitivity tab, a missing table is not checked here, so reset
			// expects a live table.
			PivotTable table = getPivotTable();
			
			// attach new editor
			table.getEditorRegistry().setEditor("[Measures].[Size]", new FieldEditor(raw, getSession()));
			}

		// reset sorting, expansion, highlight, the rows a profile's position filter showed and row count
		PivotTable table = getPivotTable();
		table.sortBy(null);
		table.setExpandLevel(-1);
		table.setHighlight(null);
		table.setView(null);
		table.setPageIndex(getFormat().getRowCount());
		// The account filter follows the report's issuer, so the main view shows only that
		// issuer's rows.
		getSession().getAccountModel().setIssuer(getTab().getData().getIssuers().find(r.getIssuer()));
		}

	/** apply the compact contract colors, or the default colors */
	@Override
	public void applyColors()
		{
		BondReport r = getBondReport();
		if( r != null)
			{
			if( r.getCompactContract())
				{
				// apply the custom colors
				getPivotTable().setCellStyle(new BondContractRenderer(getTab()));
				}
			else
				getPivotTable().setCellStyle(null);
			}
		}

	/**
	 * Set the issuer on the Bond Report and run the query.
	 * @param issuer
	 */
	public void setIssuer(IssuerITF issuer){
		BondReport report = getBondReport();
		if( report == null)
			return;
		String name = null;
		// An empty issuer id is treated the same as no issuer, so the report is left with a null
		// issuer.
		if( issuer != null && issuer.getIssuerId().length() > 0)
			name = issuer.getIssuerId();
		report.setIssuer(name);
		// The row and filter queries are rebuilt before the refresh so the query picks up the new
		// issuer.
		report.updateRowQuery();
		report.updateFilterQuery();
		getModel().refresh();
		}

	/**
	* return true if we are on the Bond tab and both trades and issuers have data
	*/
	@Override
	public boolean needsRefresh()
	{
		// The issuer list can be null before it is loaded, and the later hasData call would fail
		// on it.
		if( getTab().getData().getIssuers() == null)
			return false;
		return getTabCategory() == TabCategory.Bond && getTab().getTrades().hasData() && getTab().getData().getIssuers().hasData();
		}


}
