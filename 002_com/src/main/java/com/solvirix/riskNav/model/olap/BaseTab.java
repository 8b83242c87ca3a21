package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.CellEditorRegistry;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavSettings;

/** Base class for all other *Tab classes, general OLAP functions on the OLAP model */
public class BaseTab implements OlapHandler
{
	public BaseTab(OlapModel model) {
		model_ = model;
	}

	/** 
	 * When entering a tab, reset the report.
	 */
	@Override
	public void reset() {
		// default: nothing to do
	}

	/** 
	 * Apply the colors of this tab
	 */
	@Override
	public void applyColors() {
		// default: nothing to do
	}

	/** 
	 * @return true if the tab needs to be refreshed
	 */
	@Override
	public boolean needsRefresh() {
		return false;
	}

	/**
	 * Called when the scan filter changes
	 * @param filt the new filter
	 */
	@Override
	public void onModelChange(ScanFilter filt) {
		// default: nothing to do
	}

	/** nothing to do when the model changes */
	@Override
	public void onModelChange(Underlying listener)  {
		// default: nothing to do
	}

	/** nothing to do on a refresh tick */
	@Override
	public void update() {
		// default: nothing to do
	}

	/** 
	 * Remove the measure editors and release the model
	 */
	@Override
	public void dispose() {
		// The table can already be gone, so each link is checked for null before the editors are
		// cleared.
		PivotTable table = getPivotTable();
		CellEditorRegistry keeper = table == null ? null : table.getEditorRegistry();
		if( keeper != null)
			{
			// Clears the same measure keys that the What-If setup fills, so no editor outlives the
			// model.
			keeper.setEditor("[Measures].[Size]", null);
			keeper.setEditor(RiskMeasure.AvgCost.getBasicOlapMeasure(true), null);
			}
		// After dispose every convenience getter returns null.
		model_ = null;
		}

	// ========
	// CONVENIENCE
	// ========

	/** get table from OlapModel */
	protected PivotTable getPivotTable() {
		// All getters below return null once dispose has cleared the model.
		return model_ == null ? null : model_.getPivotTable();
		}

	/** get report from OlapModel */
	protected Report getReport() {
		return model_ == null ? null : model_.getReport();
		}

	/** get session from OlapModel */
	protected RiskNavContext getSession() {
		return model_ == null ? null : model_.getContext();
		}

	/** get tab type from OlapModel */
	protected TabCategory getTabCategory() {
		return model_ == null ? null : model_.getCategory();
		}

	/** get settings from OlapModel */
	protected RiskNavSettings getFormat() {
		return model_ == null ? null : model_.getSettings();
		}

	/** get my portfolio from OlapModel */
	protected Portfolio getTab() {
		return model_ == null ? null : model_.getPortfolio();
		}

	/** get the OlapModel */
	protected OlapModel getModel() {
		return model_;
		}

	// ========
	// DATA
	// ========

	private OlapModel model_;
}
