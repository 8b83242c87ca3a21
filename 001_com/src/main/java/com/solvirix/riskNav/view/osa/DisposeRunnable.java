/*
 * Runnable that disposes the date dialog held by its owning OsaPanel2.
 */
package com.solvirix.riskNav.view.osa;

class DisposeRunnable implements Runnable
{
	final OsaPanel2 owner;
	
	DisposeRunnable(OsaPanel2 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		OsaPanel2.getDateDialog(owner).dispose();				
	}

}
