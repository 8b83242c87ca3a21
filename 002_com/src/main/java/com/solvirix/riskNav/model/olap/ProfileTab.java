/*
 * Ties a typed risk profile to the session's pivot table, filter model and OSA subscription.
 * getProfile yields the current report, cast to the profile class, only while this tab's category
 * is active, and methods skip their profile work when it is null. reset configures slicing,
 * expiries, aggregation, scenario and slice filters from the profile. applyColors installs cell
 * editors, the default set, the underlying filter, the hedge listener and the scan listeners'
 * state. The setters write into the profile's slice filters and ask the model to refresh, and an
 * OSA unsubscribe clears a default portfolio's prefix.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.util.PivotCellEditor;
import com.solvirix.riskNav.FieldEditor;
import com.solvirix.riskNav.AvgCostEditor;
import com.solvirix.riskNav.PositionSizeEditor;
import com.solvirix.riskNav.BetaCellEditor;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.HedgeCellRenderer;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.model.ExpirySelectionModel;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.OsaChangeCallback;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.PriceScenario;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanListener;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.ScenarioDrillThrough;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

import riskfeed.api.IndustryGroup;

/**
 * R is the concrete profile type, and profileClass must be its Class so that getProfile can cast
 * the report.
 */
public class ProfileTab<R extends Profile> extends BaseTab implements OsaChangeCallback{
	/**	non-null for equity model */ 
	private ScenarioDrillThrough equityHelper = null; 
	/**	underlying type represented by this profile */ 
	private final TabCategory category;
	/**	Profile class */ 
	private final Class<R> profileClass; 

	/**
	 * Only the Equity category gets a ScenarioDrillThrough helper; for the others it stays null
	 * and getSelection returns PriceScenario.EMPTY. The OSA listener is registered only if a store
	 * for this category exists at construction.
	 */
	public ProfileTab(OlapModel model, TabCategory category, Class<R> profileClass) {
		super(model);
		this.category = category;
		this.profileClass = profileClass; 
		this.equityHelper = category == TabCategory.Equity? new ScenarioDrillThrough(model, null) : null;
		
		// register callback
		OsaPortfolio session = getActiveStore(); 
		if(session != null) {
			session.getOsa().addListener(this);
		}	
	}
	
	
	@SuppressWarnings("unchecked")
	public R getProfile() {
		// Two checks must pass: the active tab category is this one, and the report carries the
		// same category; otherwise the result is null.
		if( category == getTabCategory() ) {		
			Report report = getReport(); 
			if( report != null && report.getTabCategory() == category)
				return profileClass.cast(report);
		}
		return null;  
	}
	@Override
	public boolean needsRefresh() {
		boolean result = false; 
		Profile profile = getProfile();
		if( profile != null ) {
			NavContext navContext = getDbEntry(); 
			// With a slicer, the tab needs a refresh only while the session is both active and
			// ready; without a slicer, loaded data is enough. A null context is reached only when
			// there is no slicer, and it counts as not loaded there.
			if(profile.hasSlicer() && navContext instanceof OsaPortfolio) {
				// active slicer 
				OsaPortfolio session = (OsaPortfolio)navContext;
				result = session.isSessionActive() && session.isSessionReady();
			} else {
				result = navContext != null && navContext.isLoaded(); 
			}
		}
		return result;
	}
	@Override
	public void reset() {
		// Nothing is configured unless both a matching profile and a store for this category
		// exist.
		Profile profile = getProfile(); 
		if( profile != null ) {
			OsaPortfolio session = getActiveStore(); 
			if(session != null) {			
				// slicing is enabled for a slicer or a non-empty selection
				boolean slicing = profile.hasSlicer() || !getSelection().isEmpty();
				session.setSlicingEnabled (slicing);
							
				// the expiry combo is enabled on the reports whose rows take the expiry (crossjoinWith)
				getModel().getTabs().getExpiryTab().getExpiryCombo().setEnabled(!profile.hasSlicer());
				
				// background
				getPivotTable().setBackground(profile.hasSlicer() ? RiskNavConstants.colorWhite : null);
						
				// activate session
				if (slicing == true && session.getContractMap() != null && session.getContractMap().size() > 0) {
					// Reached only with slicing on and a non-empty contract map; the check at the
					// end of reset can activate the session regardless of slicing.
					getSession().setSessionActive(true);
				} 	
				
				// expiries
				ExpirySelectionModel expiry = getTab().getExpiryModel().getExpiryListModel(); 
				// The expiry selection is copied from the expiry tab's list model into the profile
				// on every reset.
				profile.setExpiries(expiry.isAllSelected(), expiry.getSelectedValues());
				
				// aggregation defaults
				profile.getGreekSettings().setAggregationMethod(getModel().getReportModel().getPrimaryAggregation());
				// Both aggregation methods come from the report model and overwrite what the
				// profile held.
				profile.getGreekSettings().setSecondaryAggregationMethod(getModel().getReportModel().getSecondaryAggregation());

				// portfolio prefix
				update();
				
				if( profile.hasSlicer() ) {
					// With a slicer, the pivot is configured only for equity: the slice index is
					// the slicer's flag count, the risk scenario is cleared and dimensions emptied
					// before the helper selects the realtime scenario. Other categories leave
					// index, scenario and format unchanged.
					if( equityHelper != null ) {
						// equity case
						getPivotTable().setSliceIndex(profile.getSlicer().countFlags());
						profile.setRiskScenario( (PriceScenario)null);
						getSession().getDimensions().clearDimensions();
						equityHelper.selectRealtimeScenario();
						getPivotTable().setEquityHelper(equityHelper );
						getPivotTable().setFormat( getFormat().getDefaultFormat() );
					}
				} else {
					// Without a slicer the slice index is set to -1 and the profile's risk
					// scenario becomes the current selection, which is EMPTY outside equity.
					getPivotTable().setSliceIndex(-1);
					profile.setRiskScenario(getSelection());
					// An empty selection reapplies the stored dimensions; otherwise the selection
					// becomes the session scenario.
					if(getSelection().isEmpty() ) { 
						getSession().getDimensions().applyDimensions();	
					} else {
						getSession().getDimensions().setScenario(getSelection());
					}
					getPivotTable().setQuery(null);
					getPivotTable().setFormat( getFormat().getNumberFormat()  );
				}
				// Industry group and source of the slice filters reach the session tab model in
				// both the slicer and non-slicer cases.
				getSession().getTabModel().setIndustryGroup( profile.getSliceFilters().getIndustryGroup());
				getSession().getTabModel().setSource( profile.getSliceFilters().getSource());

				// activate session
				Map map = getDbEntry().getContractNames(); 
				// The session is activated if the tabs report any positions or the context names
				// any contracts, whether or not slicing is on.
				if( getTab().getTabs().getPositionCount() > 0 || (map != null && map.size() > 0 	)) {			
					getSession().setSessionActive(true);
				}
			}
		}
	}	
	@Override
	public void applyColors() {
		Profile profile = getProfile(); 
		if( profile == null ) return ; 
		
		// Size, average cost and value editors are installed only when the profile needs slicing
		// and allows position size; each measure is registered under both its
		// getBasicOlapMeasure(true) and (false) keys.
		if (Profile.needsSlicing(profile) ) {
			if( profile.isPositionSizeEnabled() ) {
				LogWriter.Debug(this, "position editor", "SET");
				JTextField sizeField = new JTextField();
				sizeField.setFont(MenuItemFactory.defaultComponent.getFont());
				getPivotTable().getEditors().setEditor("[Measures].[Size]", new FieldEditor(sizeField, getSession()));	
			
				// One AvgCostEditor instance serves both keys of the measure, and likewise one
				// PositionSizeEditor below.
				AvgCostEditor avgCostEditor = new AvgCostEditor ( new JTextField(), getSession()) ;
				getPivotTable().getEditors().setEditor(RiskMeasure.AvgCost.getBasicOlapMeasure(true), avgCostEditor);
				getPivotTable().getEditors().setEditor(RiskMeasure.AvgCost.getBasicOlapMeasure(false), avgCostEditor);
				
				PositionSizeEditor positionSizeEditor =  new PositionSizeEditor (getSession());
				getPivotTable().getEditors().setEditor(RiskMeasure.Value.getBasicOlapMeasure(true), positionSizeEditor);
				getPivotTable().getEditors().setEditor(RiskMeasure.Value.getBasicOlapMeasure(false), positionSizeEditor);
			}
		} else if( profile.isPositionSizeEnabled() ) {
			 // When slicing is not needed but position size is enabled, the same five measure keys
			 // are set to a null editor.
			 getPivotTable().getEditors().setEditor("[Measures].[Size]", (PivotCellEditor) null);	
			 getPivotTable().getEditors().setEditor(RiskMeasure.AvgCost.getBasicOlapMeasure(true), (PivotCellEditor)null);
			 getPivotTable().getEditors().setEditor(RiskMeasure.AvgCost.getBasicOlapMeasure(false), (PivotCellEditor)null);
			 getPivotTable().getEditors().setEditor(RiskMeasure.Value.getBasicOlapMeasure(true), (PivotCellEditor)null);
			 getPivotTable().getEditors().setEditor(RiskMeasure.Value.getBasicOlapMeasure(false), (PivotCellEditor)null);
			 LogWriter.Debug(this, "position editor", "REMOVE");
		 }
		
		// beta
		getPivotTable().getEditors().setEditor("[Measures].[BetaPerContract]", new BetaCellEditor(getSession()));
		
		// if position enabled - apply default set
		if (profile.getPositionFilters().isEnabled() && !profile.getSliceFilters().hasSlicerMeasure()) {
			// The default set applies only with position filters enabled and no slicer measure;
			// otherwise the view is set to null.
			getPivotTable().setDefaultSet(getModel().getDefaultSet());
		} else {
			getPivotTable().setView(null);
		}
		
		// Syncs the session tab model's underlying with the contract id held in the slice filters.
		updateUnderlyingFilter();
		
		// slicer measure
		if (profile.getSliceFilters().hasSlicerMeasure()) {
			getModel().getTabs().getSlicerTab().setSelectedItem(profile.getSliceFilters().getSlicerMeasure());
		}
		
		updateHedgeListener(); 
		
		// Scenarios 
		NavContext entry = getDbEntry();
		PriceScanListener scan = entry == null ? null : entry.getPriceScanListener();
		boolean enabled = profile.isMeasureEnabled(RiskMeasure.Var);
		// Both the context's price scan listener and the session's OSA risk listener follow
		// whether the Var measure is enabled; an absent listener is skipped.
		if (scan != null) {
			scan.setActive(enabled);
		}
		// Local grid scan 	
		OsaPortfolio session = getActiveStore();
		scan = session == null ? null : session.getOsaRiskListener();
		if (scan != null) {
			scan.setActive(enabled);
		}

	
	} // applyColors

	
	/** @return selection based on selected member of the equity helper.  or EMPTY if equityHelper is null */ 
	private PriceScenario getSelection() {
		return equityHelper == null ? PriceScenario.EMPTY : equityHelper.getScenario(); 
	}
	
	/**	Refreshes the equity helper and the pivot */ 
	public void reset2() {
		// Does nothing for non-equity tabs, which have no helper.
		if( equityHelper != null ) {
			equityHelper.selectRealtimeScenario();
			getModel().refreshPivot();
		}
		
	}
		
	
	/**	non-null for equity 
	 * @return equity equityHelper */ 
	public ScenarioDrillThrough getEquityHelper() {
		return equityHelper;
	}
	

	/**	Sets expiries, refreshes the model and disables the filter tab
	 * @param isAll if all expiries are selected
	 * @param selected selected expiries  
	 * */ 
	public boolean selectExpiry(boolean isAll, List<String> selected) {    
		LogWriter.Debug(this, "selectExpiry: ", isAll, Arrays.asList(selected.toArray() ) );     
		Profile profile = getProfile();	
		boolean result = false; 
		if( profile != null ) {
			// Filter and expiry state are recomputed after the expiries change and before the
			// model refresh.
			profile.setExpiries(isAll, selected);
			profile.refreshFilterState();
			profile.refreshExpiryState();
			getModel().refresh();
			result = true; 
		} 	
		// The filter tab is disabled even when no profile is active and false is returned.
		getModel().getTabs().getFilterTab().setEnabled(false);
		return result; 
	}	

	
	/**	Sets the industry group of the slice filters and refreshes the sector tab.*/ 
	public void setIndustryGroup( IndustryGroup industryGroup) {
		Profile profile = getProfile();	
		// Only a group that differs from the stored one is written; null or any-sector then clears
		// the model's filters, any other group refreshes them.
		if( profile != null  && !Messages.areEqual(industryGroup, profile.getSliceFilters().getIndustryGroup())) {
			profile.getSliceFilters().setIndustryGroup(industryGroup);
			if( industryGroup == null || industryGroup.isAnySector() ) {
				getModel().clearFilters();
			} else {
				getModel().refreshFilters();
			}
		}
		// The sector tab is refreshed whether or not anything changed.
		getModel().getTabs().getSectorTab().refresh();
	}
	
	
	/**
	 * Stores the underlying as the slice filters' source when its contract id differs from the
	 * current source's, refreshes filters, and refreshes the underlying tab in every case.
	 */
	public void setUnderlying( Underlying model) {
		Profile profile = getProfile();	
		if( profile != null  && ! Messages.areEqual(model.getContractId(), profile.getSliceFilters().getSource().getContractId())) {
			profile.getSliceFilters().setSource(model);
			getModel().refreshFilters();
		}
		getModel().getTabs().getUnderlyingTab().refresh();
	}	
	
	/**	Sets the underlying contract of the slice filters and refreshes.*/ 
	@Override
	public void onModelChange( Underlying model) {
		Profile profile = getProfile();	
		// Compared against findContractId rather than the source; an underlying for which isAll is
		// true stores a null contract id.
		if( profile != null  && ! Messages.areEqual(profile.getSliceFilters().findContractId(), model.getContractId())) {
			FilterSettings settings = profile.getSliceFilters();
			settings.setContractId( model.isAll() ? null : model.getContractId());
			profile.refreshFilterState();
			profile.refreshSliceState();
			// The model is refreshed here only while the filter tab is disabled.
			if( ! getModel().getTabs().getFilterTab().isEnabled() ) {
				getModel().refresh();
			}
		}
	}

	
	/**	Sets the underlying of the session tab model for filtering. */
	 private void updateUnderlyingFilter(){
		 Profile profile = getProfile();
		 if(profile == null) return; 
		 ContractID contractId = profile.getSliceFilters().findContractId(); 
		 TabModel tabModel = getSession().getTabModel();
		 // Returns early when the tab model's underlying already has this id, so repeated
		 // applyColors calls skip the lookup.
		 if( Messages.areEqual(contractId, tabModel.getUnderlying().getContractId() )) 
			 return;
		 
		 // A null or invalid id clears the filter to Underlying.EMPTY without touching the
		 // profile.
		 if( contractId == null || contractId.equals(ContractID.INVALID_CONID) ) {
			 tabModel.setUnderlyingFilter(Underlying.EMPTY);
			 return; 
		 } 
		 // The id is resolved through the scan registry; if unresolved, the filter is cleared, the
		 // profile's contract id is set to null so later calls take the null branch, and a warning
		 // with a stack trace is logged.
		 TpsContract con = Messages.getScanRegistry().getContracts().findContract(contractId);
		 if( con != null ) {
			 tabModel.setUnderlyingFilter( con.getRiskDescription() );
		 } else {
			 tabModel.setUnderlyingFilter(Underlying.EMPTY);
			 profile.getSliceFilters().setContractId((ContractID)null);
			 LogWriter.Warn(this, "Cannot resolve contract for filter underlying " + contractId + ", " + profile.getSliceFilters().getContractKey(), new Exception("Stack trace"));
		 }
	 }
	 /**	Hedge. 
	  * The hedge renderer listens to the mouse only if the Hedge measure is enabled
	  * and it is not attached already */ 
	 private void updateHedgeListener() {
		 Profile profile = getProfile();
		 // The hedge renderer is the table's default renderer registered for the HedgeCellRenderer
		 // class; with no profile it is detached from the mouse.
		 HedgeCellRenderer hedge = (HedgeCellRenderer)getPivotTable().getTable().getDefaultRenderer(HedgeCellRenderer.class);
		 if( profile == null ) {
			 getPivotTable().getTable().removeMouseListener(hedge);
			 return; 
		 }
		 
		 boolean hedgeEnabled = profile.isMeasureEnabled( RiskMeasure.Hedge);		          
		 if( hedgeEnabled ) {
			 // Listeners are compared by identity so the renderer is never added twice.
			 for(MouseListener listener: getPivotTable().getTable().getMouseListeners() ) {
				 if(listener == hedge ) {
					 return; 
				 } 
			 }
			 getPivotTable().getTable().addMouseListener(hedge);	    		 
		 } else {
			 getPivotTable().getTable().removeMouseListener(hedge);
		 }
	 }
	 @Override
	 public void update() {
		 Profile profile = getProfile(); 
		 OsaPortfolio session = getActiveStore();  
		 if( profile != null && session != null ) {
			 // The prefix is the Regular OSA key when OSA is enabled, otherwise null, which clears
			 // it.
			 String portPrefix = session.getOsa().isOsaEnabled()? session.getOsaKey(OsaType.Regular) : null; 
			 
			 profile.setPortfolioPrefix( portPrefix );  
		 }	 
	 }

	/** On an OSA change, resets the portfolio prefix of the profile, if it has a portfolio filter */ 
	@Override
	public void onOsaChange(OsaSubscriptionModel caller, OsaChangeEvent event) {
			// Only Unsubscribed events are handled; all others return at once.
			switch(event) {
			// Unsubscribed is the only event handled past this switch.
			case Unsubscribed:
				LogWriter.Debug(this, "OSA event in RNM",  event);  
				break; 
			default:
				return;
		}
		Profile profile = getProfile(); 
		// Only default-portfolio profiles lose their prefix, followed by a full model refresh.
		if(profile != null && profile.isDefaultPortfolio()) {
			profile.setPortfolioPrefix( (String)null);  
			getModel().refresh();
		}
	}

	private NavContext getDbEntry() {
		// Both lookups search the tab collection by category: this one returns the nav context,
		// getActiveStore the portfolio of the volatility tab; callers check either for null.
		return getTab().getTabs().findTab(category); 
	}
	private OsaPortfolio getActiveStore() {
		return getTab().getTabs().findVolatilityTab(category); 
	}


	/**
	 * Subclasses write the product type or primary member into this session tab model.
	 */
	protected TabModel getFilterModel () {
		return getSession().getTabModel();
	}
	
	

}
