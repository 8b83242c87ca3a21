/*
 * Runnable that sets up the owner's schema in order: the helper creates its table, a new position
 * manager and summary table are installed, the size query is prepared, the summary table is
 * stopped, and the distinct positive underId query is prepared.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;

import java.sql.Connection;
import java.sql.SQLException;

class SchemaInitializer implements Runnable
{
	final RiskDatabase owner;
	final Connection connection;

	SchemaInitializer(RiskDatabase o, Connection c)
	{
		owner = o;
		connection = c;
	}

	public void run()
	{
	   RiskDatabase.helperOf(owner).createTable();
		RiskDatabase.setPositionManager(owner,  new ScenarioRiskStore(owner));
		RiskDatabase.setSummaryTable(owner, new IndustryRiskManager(owner));
		// positionManagerOf reads the manager installed just above, so these lines must stay in
		// this order.
		RiskDatabase.positionManagerOf(owner).prepareSizeQuery();
		RiskDatabase.summaryTableOf(owner).stop();

		try
		{
		   RiskDatabase.setConIdStatement(owner, connection.prepareStatement("SELECT DISTINCT underId FROM " + ContractTable.equityTable + " WHERE underId > 0"));
		}
		catch (SQLException e)
		{
			// If the prepare fails, the error is only logged and setConIdStatement is not called.
			LogWriter.Error(owner, e);
		}
	}
}
