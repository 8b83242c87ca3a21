/*
 * Runnable that asks its owning PositionFilterPanel to refresh its positions when run.
 */
package com.solvirix.riskNav.view.osa;

class RefreshRunnable implements Runnable
{
	final PositionFilterPanel owner;
	
	RefreshRunnable(PositionFilterPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		PositionFilterPanel.refreshPositions(owner);
	}
}
