/*
 * Keeps a volatility profile's product type and the session filter model in step, with the tab
 * category and profile class chosen by the caller. reset pushes the profile type into the filter
 * model, and onModelChange pulls a differing filter type back and refreshes filters.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class ContractTab extends ProfileTab<VolatilityProfile>{
	final OlapModel database;
		
	
	ContractTab(OlapModel database, OlapModel model, TabCategory category, Class profileClass) {
		super(model, category, profileClass);
		this.database = database;
	}
	
	@Override
	public void reset() {
		super.reset();	
		VolatilityProfile profile = getProfile();  
		if( profile == null ) return; 
		String productType = profile.getProductType();
		getFilterModel().setProductType(productType);
	}
	

	@Override
	public void onModelChange(ScanFilter model) {
		
		// super takes care of the underlying
		super.onModelChange(model);
		
		VolatilityProfile profile = getProfile();		
		// No profile is returned while another category is active, so nothing is synced then.
		if( profile == null ) return; 
		
		String productType = profile.getProductType(); 
		if( ! model.matchesProductType(productType) ) {
			profile.setProductType(model.getProductType());
			getModel().refreshFilters();
		}
	
	}
	
}
