/*
 * Keeps a commodity profile's product type and the session filter model in step: reset copies the
 * profile's type into the filter, and onModelChange copies a differing filter type back into the
 * profile and refreshes filters.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

public class CommodityTab extends ProfileTab<CommodityProfile>{

	public CommodityTab (OlapModel model) {
		super(model, TabCategory.Commodity, CommodityProfile.class);
	}

	@Override
	/**	Sets the product type of the filter model. */ 
	public void reset() {
		super.reset();	
		CommodityProfile profile = getProfile();  
		if( profile == null ) return; 
		String productType = profile.getProductType();
		getFilterModel().setProductType(productType);
	}
	
	@Override
	public void onModelChange(ScanFilter model) {		
		// super takes care of the underlying
		super.onModelChange(model);
		CommodityProfile profile = getProfile();		
		if( profile == null ) return; 		
		String productType = profile.getProductType(); 
		// Filters are refreshed only on a mismatch, so an unchanged type causes no refresh.
		if( ! model.matchesProductType(productType) ) {
			profile.setProductType(model.getProductType());
			getModel().refreshFilters();
		}
	}

}
