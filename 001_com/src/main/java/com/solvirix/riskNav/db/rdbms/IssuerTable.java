/*
 * Stores issuer records (id, type, name, and industry sector, group and subgroup) in the Issuer
 * table through the RiskDatabase connection. In checking mode, the first save creates the table,
 * and tableCreated then controls whether the lookup and delete methods run. Each SQL statement is
 * prepared on first use and reused, and SQL errors are logged rather than thrown. Issuer deletions
 * depend on BondRisk: a row is removed only when no BondRisk row carries its id.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import riskfeed.api.IndustryGroup;
import riskfeed.api.IssuerITF;
import riskfeed.api.IssuerITF.IssuerType;

public class IssuerTable
	{
	public static final String tableName = "Issuer";
	private static final String issuerIdColumn = "issuerId";
	private static final String typeColumn = "type";
	private static final String nameColumn = "name";
	private static final String industrySectorColumn = "industrySector";
	private static final String industryGroupColumn = "industryGroup";
	private static final String industrySubGroupColumn = "industrySubGroup";

	private RiskDatabase		database = null;
	/**
	 * Set by ensureTable. In checking mode it records that createTable already ran for this
	 * instance; otherwise the first save sets it without creating anything.
	 */
	private boolean			tableCreated = false;
		
	/**
	 * These statements are prepared lazily and kept for reuse, so each call binds its parameters
	 * again before executing.
	 */
	private PreparedStatement insertStatement = null;
	private PreparedStatement selectTypeStatement = null;
	private PreparedStatement deleteOrphansStatement = null;
	private PreparedStatement deleteIssuerStatement = null;

	public IssuerTable(RiskDatabase rdbms)
		{
		database = rdbms;
		}

	private void createTable()
		{
		String s = "CREATE TABLE " +
				tableName + " (" +
				issuerIdColumn + " VARCHAR(45) not null PRIMARY KEY, " +
				typeColumn + " VARCHAR(10), " +
				nameColumn + " VARCHAR(255), " +
				industrySectorColumn + " VARCHAR(255), " +
				industryGroupColumn + " VARCHAR(255), " +
				industrySubGroupColumn + " VARCHAR(255) )";
		// This index on the primary-key column is passed to DbUtils.recreateTable together with
		// the drop and create statements.
		String idndex = "CREATE INDEX bondIssuerDataId ON " +
						tableName +
						"(" + issuerIdColumn + ")";
		DbUtils.recreateTable(this,database,tableName,"DROP TABLE IF EXISTS " + tableName,s,idndex);
		}

	private void ensureTable()
		{
		// The table is dropped and recreated only in checking mode, and only once per instance.
		// Outside checking mode the table is assumed to exist.
		if (RiskDatabase.isChecking())
			{
			if (tableCreated)
				return;
			createTable();
			}
		tableCreated = true;
		}

	public void deleteIssuer(String issuerId)
		{
		boolean checking = RiskDatabase.isChecking();
		if (!checking || tableCreated)
			{
			try
				{
				if (deleteIssuerStatement == null)
					{
					// The same id fills both placeholders, so the row is deleted only while no
					// BondRisk row still refers to that issuer.
					deleteIssuerStatement = database.getConnection().prepareStatement("DELETE FROM Issuer WHERE ISSUERID = ? AND " +
							"NOT EXISTS (SELECT ISSUERID FROM BondRisk WHERE ISSUERID = ?)");
					}
				deleteIssuerStatement.setString(1,issuerId);
				deleteIssuerStatement.setString(2,issuerId);
				deleteIssuerStatement.executeUpdate();
				}
			catch(SQLException e)
				{
				LogWriter.Error(this,e);
				}
			}
		}

	public void deleteOrphans()
		{
		boolean skipChecks = RiskDatabase.isSkipChecks();
		if (skipChecks || tableCreated)
			{
			try
				{
				if (deleteOrphansStatement == null)
					{
					// MINUS yields the Issuer ids that have no BondRisk row, and one update
					// deletes all of them.
					deleteOrphansStatement = database.getConnection().prepareStatement("DELETE FROM Issuer WHERE ISSUERID IN (SELECT ISSUERID FROM Issuer MINUS SELECT ISSUERID FROM BondRisk)");
					}
				deleteOrphansStatement.executeUpdate();
				}
			catch(SQLException e)
				{
				LogWriter.Error(this,e);
				}
			}
		}

	public void saveIssuer(IssuerITF issuer, IndustryGroup group)
		{
		boolean copied = RiskDatabase.isChecking();
		ensureTable();
		// In checking mode, an id that is already stored is skipped, so saving the same issuer
		// again inserts no second row.
		if(copied && hasIssuer(issuer.getIssuerId()))
			return;
		try
			{
			if (insertStatement == null)
				{
				insertStatement = database.getConnection().prepareStatement("INSERT INTO Issuer VALUES(?, ?, ?, ?, ?, ?)");
				}
			insertStatement.setString(1,issuer.getIssuerId());
			IssuerType type = issuer.getIssuerType();
			if (type == null)
				{
				// A missing type is stored as UNKNOWN with a warning, so the insert still goes
				// ahead.
				type = IssuerType.UNKNOWN;
				LogWriter.Warn(this,"Missing type param for issuer!",issuer.getIssuerId(),issuer.getIssuerName());
				}
			insertStatement.setString(2,type.name());
			insertStatement.setString(3,issuer.getIssuerName());

			// A null group stores empty strings for sector, group and subgroup.
			insertStatement.setString(4,group == null ? "" : group.getSector());
			insertStatement.setString(5,group == null ? "" : group.getGroup());
			insertStatement.setString(6,group == null ? "" : group.getSubgroup());

			insertStatement.executeUpdate();
			}
		catch (SQLException e)
			{
			LogWriter.Error(this,e);
			}
		}

	public boolean hasIssuer(String issuerId)
		{
		boolean retn = false;
		boolean copied = RiskDatabase.isChecking();
		// Outside checking mode no query runs and the answer is tableCreated. For example, after
		// any save it returns true for every id.
		if(!copied || !tableCreated)
			return tableCreated;
		ResultSet resultSet = null;
		try
			{
			if (selectTypeStatement == null)
				{
				selectTypeStatement = database.getConnection().prepareStatement("SELECT type FROM " +
						tableName + " WHERE " + issuerIdColumn + " = ?");
				}
			selectTypeStatement.setString(1,issuerId);
			selectTypeStatement.execute();
			resultSet = selectTypeStatement.getResultSet();
			// True when at least one row matches the id.
			retn = resultSet.next();
			}
		catch (SQLException e)
			{
			LogWriter.Error(this,e);
			}
		finally
			{
			DbUtils.close(resultSet);
			}
		return retn;
		}
	}
