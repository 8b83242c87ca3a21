package com.solvirix.riskNav.view;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.ValueCallback;
import com.solvirix.riskNav.util.IssuerItem;

/**
 * Forwards an issuer picked in the exposure view to the application's selection handler.
 */
class ExposureOwnerCallback implements ValueCallback <IssuerItem>	
{
	// package member variables
	final ComponentFactory owner;
	
	/**
	 * Constructor
	 * @param owner 
	 */
	ExposureOwnerCallback (ComponentFactory owner) 
	{
		this.owner = owner;
	}

	/**
	 * Forwards user selection of item to the application context
	 * 
	 * @param value
	 */
	@Override
	public void accept (IssuerItem value) 
	{
		// forward to main
		RiskNavContext ctx = ComponentFactory.activeModel (owner) == null ? null : ComponentFactory.activeModel (owner).getContext ();
		
		// With no active model or no parent context the selection is dropped silently.
		if (ctx != null)
		{
			ctx.getSelectionHandler ().select (value);
		}
	}
}
