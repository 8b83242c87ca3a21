package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.AvgCostEditor;
import com.solvirix.riskNav.FieldEditor;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavSettings;
import com.solvirix.riskNav.view.color.AlertCellStyler;

import javax.swing.JTextField;

/** OLAP setup for PnL tab */
public class PnLTab extends BaseTab  {

	/**
	 * Do nothing
	 * @param model
	 */
	public PnLTab(OlapModel model) {
		super(model);
	}

	/**
	 * @return the current report if it is a PnLReport
	 */
	public PnLReport getPnLReport() {
		Report mr = getReport();
		if( getTabCategory() == TabCategory.PnL && mr instanceof PnLReport)
			return (PnLReport)mr;
		return null;
	}

	/**
	 * Fill the table for the current Report configuration
	 */
	@Override
	public void reset() {
		PnLReport mr  =  getPnLReport();
		// A null report is accepted here, because setupTable then returns without doing anything.
		setupTable(getPivotTable(), getTab(), getSession(), getFormat(), mr);
		}

	/** sync the main view selection when a PnL report is shown */
	@Override
	public void applyColors() {
		if( getPnLReport() != null)
			syncContract();
		}

	/**
	* return true if we are on the PnL tab and the data has data or changes,
	* or the session is ready
	*/
	@Override
	public boolean needsRefresh()
	{
		if( getTab() == null)
			return false;
		if( getTabCategory() != TabCategory.PnL)
			return false;
		// Any of data, pending changes or a ready session is enough for a refresh on the PnL tab.
		if( getTab().getData().hasData())
			return true;
		if( getTab().getData().hasChanges())
			return true;
		if( getSession().isReady())
			return true;
		return false;
	}

	/**
	 * Refresh this tabs contract filter from Main View
	 */
	@Override
	public void onModelChange(Underlying m) {
		PnLReport report = getPnLReport();
		if( report == null)
			return;
		// Only a real contract change rebuilds the queries, so syncContract cannot feed back into
		// this method.
		if( !Messages.sameContract(report.getUnderlyingContractId(), m.getContractId()))
			{
			report.setUnderlyingContract(m.isAll() ? null : m.getContractId());
			report.updateRowQuery();
			report.updateFilterQuery();
			// With an empty portfolio (no positions) the queries are rebuilt but not run.
			if( !getModel().getPortfolio().isEmpty())
				getModel().refresh();
			}
		}

	/**
	 * Sync main view with table selection
	 */
	private void syncContract() {
		PnLReport report = getPnLReport();
		if( report == null)
			return;
		ContractID son = report.getUnderlyingContractId();
		TabModel main = getSession().getAccountModel();
		// The main selection is only changed when it differs from the report's contract.
		if( !Messages.sameContract(son, main.getSelected().getContractId()))
			{
			// A null or invalid contract id maps to the all-contracts selection.
			if( son != null && !ContractID.INVALID_CONID.equals(son))
				{
				// select the report's contract
				main.setSelection(new Underlying(son, ""));
				}
			else
				{
				// no valid contract: select all
				main.setSelection(Underlying.ALL);
				}
			}
		}

	/** reset table for new report type, shared function between PnL and Margin Scenarios */
	static void setupTable(PivotTable mt, Portfolio portfolio, RiskNavContext session, RiskNavSettings format, PnLReport mr) {
		if( mr == null)
			return;

		// allow to edit rows in What-If mode
		if( mr.isWhatIf()) {
			LogWriter.Debug(PnLReport.class, new Object[]{"position editor", "SET"});
			JTextField raw = new JTextField();
			raw.setFont(LayoutConstants.CELL_RENDERER.getFont());
			
			// attach new editor
			mt.getEditorRegistry().setEditor("[Measures].[Size]", new FieldEditor(raw, session));

			// set the average cost column editor
			AvgCostEditor next = new AvgCostEditor(new JTextField(), session);
			mt.getEditorRegistry().setEditor(RiskMeasure.AvgCost.getBasicOlapMeasure(true), next);
			mt.getEditorRegistry().setEditor(RiskMeasure.AvgCost.getBasicOlapMeasure(false), next);
			}

		// reset sorting, expansion, highlight, the rows a profile's position filter showed and row count
		mt.sortBy(null);
		mt.setExpandLevel(-1);
		mt.setHighlight(null);
		mt.setView(null);
		mt.setPageIndex(format.getRowCount());
		
		// apply the row colors
		mt.setCellStyle(new AlertCellStyler(portfolio));
		}

}
