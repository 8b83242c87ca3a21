package com.solvirix.riskNav.view;

import com.ib.jolt.util.log.LogWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import riskfeed.api.AccountITF;
import riskfeed.api.RiskPortfolioDescriptors.ExposureFeeMap;

/**
 * Logs which accounts changed, then reloads the fee table from the new map.
 */
class ExposureFeeConsumer implements Consumer <Map <AccountITF, ExposureFeeMap>>
{
	// package member variables
	final ChargedExposureFeeContent owner;
	
	/**
	 * Constructor
	 * 
	 * @param owner
	 */
	ExposureFeeConsumer (ChargedExposureFeeContent owner)
	{
		// assign parent
		this.owner = owner;
	}
	
	/**
	 * Updates view to reflect change in map of exposure fees by account
	 * 
	 * @param map - map of exposure fees by account
	 */
	@Override
	public void accept (Map <AccountITF, ExposureFeeMap> map)
	{
		// log names of accounts that updated
		List <String> names = new ArrayList<> (map.size ());
		
		for (AccountITF account : map.keySet ())
		{
			names.add (account.account ());
		}
		LogWriter.Info (this, "Update charged exposure fee report", names);
		// The whole map is handed over after the names are logged.
		ChargedExposureFeeContent.getTableModel (owner).loadData (map);
	}
}
