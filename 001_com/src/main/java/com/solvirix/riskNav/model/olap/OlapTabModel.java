/*
 * Binds one tab category's report to the parent model's pivot table, filter widgets and data
 * sources. getProfile returns the current report as the typed profile only while both the tab and
 * the report carry this model's category, and nearly every method starts from it and stops when it
 * is null. resetTable pushes the profile's layout into the table and active source (margin
 * visibility, expiries, Greek aggregation, scenario, drill-through) and may flag a refresh.
 * refreshView then installs the cell editors, renderer and listeners that match the profile's
 * measures and filters. The filter setters write user choices into the profile's selection and
 * refresh the affected views, and the instance listens to OSA subscription events to clear custom
 * portfolio names.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.PerContractBasisEditor;
import com.solvirix.riskNav.PerContractBetaCellEditor;
import com.solvirix.riskNav.FieldEditor;
import com.solvirix.riskNav.db.ActiveOsaSource;
import com.solvirix.riskNav.db.ContractCellRenderer;
import com.solvirix.riskNav.db.TabDataSource;
import com.solvirix.riskNav.model.ItemSelector;
import com.solvirix.riskNav.model.OsaChangeListener;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.PlotFilter;
import com.solvirix.riskNav.model.Scenario;
import com.solvirix.riskNav.model.UnderlyingItem;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.model.tps.RiskListener;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.ScenarioDrillThrough;

import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

import riskfeed.api.IndustryGroup;

/**
 * Manages the report editor for a tab category.
 */
public class OlapTabModel<R extends Profile> extends BaseTab implements OsaChangeListener {
	
	/**
	 * Non-null if used by equity model.
	 */
	private ScenarioDrillThrough equityHelper = null;
	
	/**
	 * Tab category of managed report.
	 */
	private final TabCategory category;
	
	/**
	 * Used in getProfile to cast the shared report to the profile type R.
	 */
	private final Class<R> profileClass;

	/**
	 * Create new instance.
	 * 
	 * @param model
	 *            parent model
	 * @param cat
	 *            type of model
	 * @param type
	 *            type of profile
	 */
	public OlapTabModel(OlapModel model, TabCategory cat, Class<R> type) {
		super(model);

		category = cat;
		profileClass = type;

		// Only the Equity category gets a scenario helper. Every other tab therefore sees
		// Scenario.EMPTY from getSelection and skips the drill-through setup in resetTable.
		equityHelper = cat == TabCategory.Equity ? new ScenarioDrillThrough(model, null) : null;

		ActiveOsaSource osa = getActiveStore();
		// The listener is registered only if an active OSA source exists for this category when
		// the model is built.
		if (osa != null) {
			osa.getSubscription().addListener(this);
		}
	}

	/**
	 * Current profile that will be used when querying data.
	 * 
	 * @return profile to use
	 */
	@SuppressWarnings("unchecked")
	public R getProfile() {
		// The profile is null unless both getTabCategory and the report's own category equal this
		// model's category.
		if (category != getTabCategory()) {
			return null;
		}
		Report report = getReport();
		if (report == null) {
			return null;
		} else if (report.getTabCategory() == category) {
			return (R) profileClass.cast(report);
		} else {
			return null;
		}
	}

	@Override
	public boolean isReady() {
		Profile profile = getProfile();
		if (profile != null) {
			
			TabDataSource data = getDataStore();
			boolean v;
			// With a sub-profile and an active OSA source, readiness means subscribed and
			// realtime: subscribed but not realtime gives false. Otherwise it is the data source's
			// own isReady.
			if (profile.hasSubProfile() && data instanceof ActiveOsaSource) {
				ActiveOsaSource osa = (ActiveOsaSource) data;
				v = osa.isSubscribed() ? osa.isRealtime() : false;
			} else {
				v = data.isReady();
			}

			return v;
		} else {
			return false;
		}
	}

	@Override
	public void resetTable() {
		Profile profile = getProfile();
		if (profile != null) {
			
			ActiveOsaSource osa = getActiveStore();
			// Without an active OSA source for this category the whole reset is skipped, including
			// the expiry, aggregation and scenario updates below.
			if (osa != null) {
				
				// Whether position margins are shown
				boolean marginVisible = profile.hasSubProfile() || !getSelection().isEmpty();
				// For non-equity tabs the selection is always empty, so margins show only with a
				// sub-profile. A forex profile without one therefore deactivates the OSA source
				// and hides the hedge switch.
				osa.setActive(marginVisible);
				getReportView().getFilters().getHedgeFilters().getSwitch().setVisible(marginVisible);
				
				// Row pinning of position margins
				getPivotTable().setPinnedRows(profile.hasSubProfile() ? RiskNavConstants.COPY_FORWARD : null);

				// If positions available, fire immediate update
				if (marginVisible) {
					// A refresh is flagged only if the position map holds at least one entry.
					if (osa.getPositionMap() != null && osa.getPositionMap().size() > 0) {
						getModel().setRefreshPending(true);
					}
				}

				// The expiry and Greek selections from the widgets are copied into the profile
				// before onDataChanged and the scenario handling, so the query reflects the
				// current UI state.
				ItemSelector expiry = getDatabase().getExpiryFilters().getExpiryList();
				profile.setExpiries(expiry.isMultiSelection(), expiry.getSelectedOrDefault());
				
				profile.getGreekAggregation().setAggregation(getReportView().getGreekSelector().getSelectedAggregation());
				profile.getGreekAggregation().setSubAggregation(getReportView().getGreekSelector().getSelectedMeasure());

				onDataChanged();
				if (profile.hasSubProfile()) {
					
					// Sub-profiles on non-equity tabs leave the fixed rows, scenario and
					// drill-through untouched.
					if (equityHelper != null) {
						
						getPivotTable().setFixedRows(profile.getSubProfile().getLevel());

						// The risk scenario is cleared and the scenario view refreshed before the
						// realtime scenario is reselected and the helper becomes the table's
						// drill-through.
						profile.setRiskScenario(null);
						getModel().getScenarioView().refresh();
					
						equityHelper.selectRealtimeScenario();
						getPivotTable().setDrillThrough(equityHelper);
						getPivotTable().setModelBinder(getPivotHelper().getModelBinder());
					}
				} else {
					// -1 is passed for fixed rows. The profile takes the helper's scenario, and an
					// empty one resets the scenario view instead of displaying it.
					getPivotTable().setFixedRows(-1);
					profile.setRiskScenario(getSelection());
					if (getSelection().isEmpty()) {
						getModel().getScenarioView().reset();
					} else {
						getModel().getScenarioView().setScenario(getSelection());
					}
					
					// Clear the query and use the helper's drill through
					getPivotTable().setQuery(null);
					getPivotTable().setDrillThrough(getPivotHelper().getContext());
				}
				
				getModel().getPlotFilter().setIndustry(profile.getSelection().getIndustryGroup());
				getModel().getPlotFilter().setPosition(profile.getSelection().getUnderlying());

				Map<?, ?> all = getDataStore().getDataMap();

				// A second refresh condition: any selected database items or a non-empty data map
				// for this category.
				if (getDatabase().getSelectedItems().size() > 0 || (all != null && all.size() > 0)) {
					getModel().setRefreshPending(true);
				}
			}
		}
	}

	@Override
	public void refreshView() {

		Profile profile = getProfile();
		if (profile == null) {
			return;
		}
			
		// Set position margin editor
		if (Profile.hasAnyFilter(profile)) {
			// Editors are installed only when the profile has some filter and a position editor. A
			// position-editor profile without filters gets the same three editors removed below.
			if (profile.hasPositionEditor()) {
				LogWriter.Debug(this, "position editor", "SET");
		        
		        JTextField cb = new JTextField();
		        cb.setFont(FontType.BASE.getFont());

				getPivotTable().getCellEditors().setEditor("[Measures].[Size]", new FieldEditor(cb, getSession()));

		        PerContractBasisEditor basisEditor = new PerContractBasisEditor(new JTextField(), getModel());
				// Both AvgCost measure variants share one basis editor instance.
				getPivotTable().getCellEditors().setEditor(RiskMeasure.AvgCost.getBasicOlapMeasure(true), basisEditor);
				getPivotTable().getCellEditors().setEditor(RiskMeasure.AvgCost.getBasicOlapMeasure(false), basisEditor);
			}
		} else if (profile.hasPositionEditor()) {
			getPivotTable().getCellEditors().setEditor("[Measures].[Size]", null);
			getPivotTable().getCellEditors().setEditor(RiskMeasure.AvgCost.getBasicOlapMeasure(true), null);
			getPivotTable().getCellEditors().setEditor(RiskMeasure.AvgCost.getBasicOlapMeasure(false), null);
			LogWriter.Debug(this, "position editor", "REMOVE");
		}
		
		// The beta editor is replaced on every refresh, whatever the profile's filters.
		getPivotTable().getCellEditors().setEditor("[Measures].[BetaPerContract]", new PerContractBetaCellEditor(getModel()));
		
		// The report view's renderer is used only when the expiry-strike filter is active and
		// there is no slicer measure. Otherwise the table's renderer is cleared.
		if (!profile.getExpiryStrikeFilter().isActive() || profile.getSelection().hasSlicerMeasure()) {
			getPivotTable().setCellRenderer(null);
		} else {
			getPivotTable().setCellRenderer(getReportView().getCellRenderer());
		}
		// The plot filter is synced before the underlying combo is set to the slicer measure.
		syncUnderlyingFilter();

		if (profile.getSelection().hasSlicerMeasure()) {
			getReportView().getFilters().getUnderlyingCombo().setSelectedItem(profile.getSelection().getSlicerMeasure());
		}

		updateHedgeRenderer();

		RiskListener listener = getDataStore().getPlotModel();
		// Both the plot model's listener and the OSA risk listener follow the same flag: active
		// only when the profile includes the Var measure.
		boolean plotVisible = profile.hasMeasure(RiskMeasure.Var);
		if (listener != null) {
			listener.setActive(plotVisible);
		}

		ActiveOsaSource osa2 = getActiveStore();
		RiskListener osaListener = osa2 == null ? null : osa2.getRiskListener();
		if (osaListener != null) {
			osaListener.setActive(plotVisible);
		}
	}
	
	/**
	 * Non-equity tabs always get Scenario.EMPTY.
	 */
	private Scenario getSelection() {
		return equityHelper == null ? Scenario.EMPTY : equityHelper.getScenario();
	}

	/**
	 * Reselects the realtime scenario of the equity helper, if any, and refreshes the report view.
	 */
	public void reset() {
		// Does nothing for tabs without the equity helper.
		if (equityHelper != null) {
			equityHelper.selectRealtimeScenario();
			getReportView().refresh();
		}
	}
	
	/**
	 * Return scenario helper, if any.
	 * @return registered helper
	 */
	public ScenarioDrillThrough getEquityHelper() {
		return equityHelper;
	}

	/**
	 * Synchronize report view state with given current expiry selection.
	 * 
	 * @param multiSelection
	 *            true if multiple selection
	 * @param values
	 *            current selection
	 */
	public boolean selectExpiry(boolean multiSelection, List<String> values) {
		// Returns true only when a profile exists. The account box is disabled in either case.
		LogWriter.Debug(this, "selectExpiry: ", multiSelection, Arrays.asList(values.toArray()));

		boolean result = false;
		Profile profile = getProfile();
		if (profile != null) {
			result = true;

			// Expiries are stored before the expiry filter and slicers are rebuilt from them, and
			// the pivot is refreshed last.
			profile.setExpiries(multiSelection, values);

			profile.updateExpiryFilter();
			
			profile.updateSlicers();
			
			getReportView().refreshPivot();
		}

		getReportView().getFilters().getAccountBox().setEnabled(false);

		return result;
	}

	/**
	 * Update filter.
	 * 
	 * @param group
	 *            new industry group
	 */
	public void setIndustryGroup(IndustryGroup group) {
		Profile profile = getProfile();
		// An unchanged group, as judged by Messages.sameValue, leaves the profile and sector view
		// alone. The industry box is refreshed regardless.
		if (profile != null && !Messages.sameValue(group, profile.getSelection().getIndustryGroup())) {
			profile.getSelection().setIndustryGroup(group);
			// A null group and an any-sector group both show all sectors. Only a specific group
			// shows the industry filter.
			if (group == null) {
				getReportView().showAllSectors();
			} else if (!group.isAnySector()) {
				getReportView().showIndustryFilter();
			} else {
				getReportView().showAllSectors();
			}
		}
		getReportView().getFilters().getIndustryBox().refresh();
	}

	/**
	 * Update filter.
	 * 
	 * @param underlying
	 *            new selection
	 */
	public void setUnderlying(UnderlyingItem underlying) {
		Profile profile = getProfile();
		if (profile != null) {
			// Compares contract IDs only, so a different item with the same contract ID is not
			// stored. Both the argument and the current selection's underlying are dereferenced
			// here.
			if (!Messages.sameValue(underlying.getContractId(), profile.getSelection().getUnderlying().getContractId())) {
				profile.getSelection().setUnderlying(underlying);
				getReportView().showIndustryFilter();
			}
		}
		getReportView().getFilters().getSectorBox().refresh();
	}

	/**
	 * Update filter.
	 * 
	 * @param underlying
	 *            selection
	 */
	public void setContractFilter(UnderlyingItem underlying) {
		Profile profile = getProfile();
		if (profile == null) {
			return;
		}

		// Skip if same value
		if (!Messages.sameValue(profile.getSelection().getContractId(), underlying.getContractId())) {

			// The "all" item is stored as a null contract ID, which syncUnderlyingFilter maps back
			// to UnderlyingItem.ALL.
			profile.getSelection().setContractId(underlying.isAll() ? null : underlying.getContractId());

			profile.updateExpiryFilter();
			profile.updateContractFilter();

			// When the account box is selected the pivot is not refreshed, though the profile's
			// filters are still updated.
			boolean hasManualPositionFilter = getReportView().getFilters().getAccountBox().isSelected();
			if (!hasManualPositionFilter) {
				getReportView().refreshPivot();
			}
		}
	}

	/**
	 * Ensure the plot filter's underlying matches the contract selected in the profile.
	 */
	private void syncUnderlyingFilter() {
		Profile profile = getProfile();
		if (profile == null) {
			return;
		}

		ContractID selectedUnderlying = profile.getSelection().getContractId();
		PlotFilter filter = getModel().getPlotFilter();
		
		// A null or invalid contract ID maps to ALL. Any other ID is resolved through the
		// application's position store.
		if (Messages.sameValue(selectedUnderlying, filter.getUnderlying().getContractId())) {
			return;
			
		} else if (selectedUnderlying == null || ContractID.INVALID_CONID.equals(selectedUnderlying)) {
			
			filter.setUnderlying(UnderlyingItem.ALL);
		} else {
			ContractPosition pos = Messages.getApplication().getPositionStore().findPosition(selectedUnderlying);
			if (pos != null) {
				filter.setUnderlying(pos.getModelKey());
			} else {
				
				// An unresolved contract resets the filter to ALL, clears the profile's contract
				// ID and logs a warning with a stack trace.
				filter.setUnderlying(UnderlyingItem.ALL);
				profile.getSelection().setContractId(null);
				LogWriter.Warn(this, "Cannot resolve contract for filter underlying " + selectedUnderlying + ", "
						+ profile.getSelection().getRawContractKey(), new Exception("Stack trace"));
			}
		}
	}

	/**
	 * Add/remove the hedge renderer as mouse listener of the table.
	 */
	private void updateHedgeRenderer() {
		Profile profile = getProfile();

		// The renderer registered for ContractCellRenderer doubles as the table's mouse listener
		// for hedge cells.
		ContractCellRenderer helper = (ContractCellRenderer) getPivotTable().getSwingTable()
				.getDefaultRenderer(ContractCellRenderer.class);

		if (profile == null) {
			getPivotTable().getSwingTable().removeMouseListener(helper);
			return;
		}

		if (profile.hasMeasure(RiskMeasure.Hedge)) {

			boolean found = false;
			// The scan keeps the renderer from being added twice, since Swing accepts the same
			// mouse listener more than once.
			for (MouseListener listener1 : getPivotTable().getSwingTable().getMouseListeners()) {
				if (listener1 == helper) {
					found = true;
					break;
				}
			}

			if (!found) {
				getPivotTable().getSwingTable().addMouseListener(helper);
			}
		} else {
			getPivotTable().getSwingTable().removeMouseListener(helper);
		}
	}

	@Override
	public void onDataChanged() {
		Profile profile = getProfile();
		if (profile == null) {
			return;
		}
		ActiveOsaSource osa = getActiveStore();
		if (osa != null) {
			// The portfolio name becomes the regular OSA display name only while a custom scenario
			// is open. Otherwise it is cleared to null.
			profile.setPortfolioName(osa.getSubscription().isCustomScenarioOpen()
					? osa.getDisplayName(OsaType.Regular) : null);
		}
	}

	@Override
	public void onOsaChanged(OsaSubscriptionModel subscription, OsaChangeEvent event) {
		
		// Only Cleared events go further; every other event returns at once.
		switch (event) {
		case Cleared:
			LogWriter.Debug(this, "OSA event in RNM", event);
			break;
		default:
			return;
		}
		Profile profile = getProfile();
		if (profile == null) {
			return;
		}

		// Only profiles with a custom portfolio have their name cleared and the pivot refreshed.
		if (!profile.hasCustomPortfolio()) {
			return;
		}

		profile.setPortfolioName(null);
		getReportView().refreshPivot();
	}

	/**
	 * Both lookups are keyed by this model's category, so each tab reads its own data and active
	 * sources.
	 */
	private TabDataSource getDataStore() {
		return getDatabase().getSources().getSource(category);
	}

	private ActiveOsaSource getActiveStore() {
		return getDatabase().getSources().getActiveSource(category);
	}

	/**
	 * Subclasses push product type or primary underlying into this plot filter in their resetTable
	 * and setSource.
	 */
	protected PlotFilter getUnderlyingModel() {
		return getModel().getPlotFilter();
	}
}
