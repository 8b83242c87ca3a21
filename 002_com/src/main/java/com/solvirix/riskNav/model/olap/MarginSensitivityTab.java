package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.color.MarginSensCellColorer;
import com.solvirix.riskNav.view.main.ContractFilter;
import com.solvirix.riskNav.view.main.MarginSensContainer;
import com.solvirix.riskNav.view.main.MarginSensPanel;
import com.solvirix.riskNav.view.main.MarginSensitivityEditor;

import javax.swing.JFormattedTextField;

/** OLAP setup for Margin Sensitivity tab */
public class MarginSensitivityTab extends BaseTab
{
	public MarginSensitivityTab(OlapModel model){ super(model); }
	
	/**
	 * @return the current report if it is a MarginSensitivityReport
	 */
	public MarginSensitivityReport getMarginSensitivityReport() {
		Report mr = getReport();
		if( getTabCategory() == TabCategory.MarginSensitivity && mr instanceof MarginSensitivityReport)
			return (MarginSensitivityReport)mr;
		return null;
	}
	
	/** reset */
	@Override
	public void reset(){
		MarginSensitivityReport mr = getMarginSensitivityReport();
		if( mr == null)
			return;
		
		// reset sorting, expansion, highlight, the rows a profile's position filter showed and row count
		PivotTable table = getPivotTable();
		// Without a table there is nothing to reset, so the editors are not attached either.
		if( table == null)
			return;
		table.sortBy(null);
		table.setExpandLevel(-1);
		table.setHighlight(null);
		table.setView(null);
		table.setPageIndex(getFormat().getRowCount());
		
		// default cell colors
		table.setCellStyle(null);
		
		// attach the size change editors
		setMeasureColumn(table, RiskMeasure.MarginSensSizeChangeUp);
		setMeasureColumn(table, RiskMeasure.MarginSensSizeChangeDown);
		}
	
	/** create the table editor for this risk measure on this table */
	private void setMeasureColumn( PivotTable t, RiskMeasure m) {
		// The editor is keyed by the non-basic OLAP name of the measure, false passed to
		// getBasicOlapMeasure.
		t.getEditorRegistry().setEditor(m.getBasicOlapMeasure(false), createMeasureEditor(m));
		}
	
	/** create a measure column editor for the given measure type */
	private MarginSensitivityEditor createMeasureEditor( RiskMeasure m) {
		// get the risk measure formatter
		JFormattedTextField field = MarginSensPanel.createNumberField(MarginSensPanel.integerFormat);
		return new MarginSensitivityEditor(field, getSession(), m);
		}
	
	/** apply the row/column colors for this tab */
	@Override
	public void applyColors(){
		PivotTable pivot = getPivotTable();
		if( pivot != null)
			{
			if( getMarginSensitivityReport() != null)
				pivot.setCellStyle(getColorStyle());
			else
				pivot.setCellStyle(null);
			}
		// The main view selection follows this report after every color pass.
		if(getMarginSensitivityReport() != null)
			syncContract();
		}
	
	/**
	 * @return the color style of this tab, created on first use
	 */
	private MarginSensCellColorer getColorStyle() {
		// Created once and kept, so it is released in dispose and not rebuilt on every color pass.
		if( colorStyle_ == null)
			colorStyle_ = new MarginSensCellColorer(getTab(), getMarginPanel());
		return colorStyle_;
		}
	
	/**
	 * @return Margin tab state object
	 */
	private ContractFilter getMarginPanel() {
		// This cast assumes a connected session; needsRefresh checks the type first, this method
		// does not.
		RiskNavFrame session = (RiskNavFrame)getSession();
		return session.getMainView().getMarginContainer().getRequestState();
		}
	
	/**
	 * @return true if the margin container has a title and its margin panel reports true
	 */
	@Override
	public boolean needsRefresh(){
		MarginSensitivityReport mr = getMarginSensitivityReport();
		if( mr == null)
			return false;
		RiskNavContext rn = getSession();
		// Other context types have no margin container, so no refresh is needed.
		RiskNavFrame s = (rn instanceof RiskNavFrame) ? (RiskNavFrame)rn : null;
		MarginSensContainer c = (s != null) ? s.getMainView().getMarginContainer() : null;
		if( c != null && getTabCategory() == TabCategory.MarginSensitivity)
			{
	        return ( c.getTitle()!=null) && c.getMarginPanel().isMarginDisabled();
			}
		return false;
		}
	
	/**
	 * Refresh contract selection of this view, from main view
	 */
	@Override
	public void onModelChange(Underlying m)
		{
		MarginSensitivityReport report = getMarginSensitivityReport();
		if( report == null)
			return;
		// Nothing is rebuilt when the contract is unchanged, which stops a loop with syncContract.
		if( !Messages.sameContract(report.getSelectedContractId(), m.getContractId()))
			{
			// An all-contracts selection is stored as a null contract id.
			report.setContractId(m.isAll() ? null : m.getContractId());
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
	private void syncContract()
		{
		MarginSensitivityReport report = getMarginSensitivityReport();
		if( report == null)
			return;
		ContractID son = report.getSelectedContractId();
		TabModel main = getSession().getAccountModel();
		// Only changes the main selection when it differs, to avoid a selection echo back into
		// onModelChange.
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
	
	/** release the color style */
	@Override
	public void dispose()
		{
		// The base class clears the editors first; the color style is then released once and
		// dropped.
		super.dispose();
		if( colorStyle_ == null)
			return;
		colorStyle_.dispose();
		colorStyle_ = null;
		}
	
	// ========
	// DATA
	// ========
	
	/** color style live in the render info, so handle them here */
	private MarginSensCellColorer colorStyle_;

}
