package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.alarm.AlarmSource;

/**
 * Task that refreshes the most recent data of the given model.
 */
class ModelRefreshTask implements Runnable
{
	/**
	 * Model refreshed when the task runs; the owner is kept but not used by run().
	 */
	final TabModel	model;
	final AlarmSource owner ;
	
	ModelRefreshTask( AlarmSource owner, TabModel model )
	{
		this.owner = owner ;
		this.model = model;
	}
	
	@Override
	public void run() 
	{
		// Refreshes only the most recent data; previous-close data is left untouched.
		model.refreshMostRecent();
	}

}
