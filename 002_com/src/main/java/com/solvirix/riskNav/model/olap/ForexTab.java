package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**	Forex profile tab model maintains the primary member for filtering. */ 
public class ForexTab extends ProfileTab<ForexProfile>{

	public ForexTab (OlapModel model) {
		super(model, TabCategory.Forex, ForexProfile.class);
	}

	@Override
	/**	Sets the primary member of the filter model. */ 
	public void reset() {
		super.reset();	
		ForexProfile profile = getProfile();  
		if( profile == null ) return; 
		// Runs after the base reset; the primary member may be null.
		Underlying primary = profile.getPrimaryMember(); 
		getFilterModel().setPrimaryMember(primary);
	}
	@Override
	public void onModelChange(ScanFilter model) {
		// super takes care of the underlying
		super.onModelChange(model);
		
		ForexProfile profile = getProfile();
		if( profile == null ) return; 
		Underlying primary = profile.getPrimaryMember(); 		
		// When the primary member no longer matches, it is replaced with the model's secondary
		// filter and the filters are refreshed.
		if( model.matchesUnderlyingFilter( primary) == false ) {
			profile.setPrimaryMember(model.getSecondaryFilter());
			getModel().refreshFilters();
		}
	}

}
