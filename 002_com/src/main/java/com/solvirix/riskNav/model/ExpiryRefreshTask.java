/*
 * Runnable that reloads its ExpirySelector's expiries when run.
 */
package com.solvirix.riskNav.model;

class ExpiryRefreshTask implements Runnable
{
	final ExpirySelector owner;
	
	
	ExpiryRefreshTask(ExpirySelector expirySelector)
	{
		owner = expirySelector;
	}
	
	
	@Override
	public void run()
	{
		owner.populateExpiries();
	}
}
