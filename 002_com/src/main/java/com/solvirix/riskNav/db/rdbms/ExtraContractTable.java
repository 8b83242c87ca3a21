package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import riskfeed.api.IssuerITF;

/**
 * Maintains a side table keyed by conId, which must be cleaned against a reference table of
 * contracts.
 */
public class ExtraContractTable
	{
	private RiskDatabase connector = null;

	/**
	 * The default name of the table used to store the extra contract information.
	 */
	public static final String DEFAULT_TABLE_NAME = "ExtraContractSp";
	final private String tableName;
	final private String referenceTableName;

	private PreparedStatement insertStatement = null;
	private PreparedStatement rebateStatement = null;
	private PreparedStatement deleteContractStatement = null;
	private PreparedStatement deleteStaleStatement = null;
	private PreparedStatement deleteAllStatement = null;

	public ExtraContractTable(final RiskDatabase connector, final String tableName, final String referenceTableName)
		{
		this.connector = connector;
		this.tableName = tableName;
		this.referenceTableName = referenceTableName;
		}

	/**
	 * Create the empty table. Will drop and delete existing table if present.
	 */
	public void recreateTable()
		{
		// The table name is placed directly into the SQL text and is not bound as a parameter.
		final String DROP = "DROP TABLE IF EXISTS " + this.tableName;
		final String CREATE = "CREATE TABLE " + this.tableName +
			" (conId INTEGER not null PRIMARY KEY, marketingName VARCHAR(255), rebate CHAR(1), knockOut DECIMAL, issuerId VARCHAR(255), issuerName VARCHAR(255))";
		DbUtils.recreateTable(this, this.connector, this.tableName, DROP, CREATE);
		}

	/**
	 * Create all the statements.
	 */
	public void prepareStatements()
		{
		// If preparing fails, the error is only logged and the statements stay null, so later
		// calls will throw NullPointerException.
		try
			{
			final Connection connection = this.connector.getConnection();
			this.insertStatement = connection.prepareStatement("INSERT INTO " + this.tableName + " VALUES(?, ?, ?, ?, ?, ?)");
			this.rebateStatement = connection.prepareStatement("SELECT rebate FROM " + this.tableName + " WHERE conId = ?");
			this.deleteContractStatement = connection.prepareStatement("DELETE FROM " + this.tableName + " WHERE CONID = ? ");
			// Removes rows whose conId no longer appears in the reference table, using MINUS set
			// difference.
			this.deleteStaleStatement = connection.prepareStatement("DELETE FROM " + this.tableName +
				" WHERE CONID IN (SELECT DISTINCT CONID FROM " + this.tableName +
				" MINUS SELECT DISTINCT CONID FROM " + this.referenceTableName + ")");
			this.deleteAllStatement = connection.prepareStatement("DELETE FROM " + this.tableName);
			}
		catch (final SQLException e)
			{
			LogWriter.Error(this, e);
			}
		}

	/**
	 * Insert the contract parameters.
	 *
	 * The contract is only inserted if there is no existing entry for it.
	 */
	public void insert(final ContractInfo2 contractInfo)
		{
		try
			{
			// conId is the primary key, so an existing row is kept and not overwritten with new
			// values.
			if( this.exists( contractInfo.getConid() ))
				return;

			// Parameter order must match the column order in CREATE: conId, marketingName, rebate,
			// knockOut, issuerId, issuerName.
			int index = 1;
			this.insertStatement.setInt(index++, contractInfo.getConid().getConid());
			this.insertStatement.setString(index++, contractInfo.getMarketingName());
			this.insertStatement.setString(index++, DbUtils.booleanToString(contractInfo.isRebate()) );
			final BigDecimal knockoutPrice = contractInfo.getKnockoutPrice();
			// The knockout price is written as the plain text of its decimal value, keeping its
			// precision.
			this.insertStatement.setString(index++, knockoutPrice==null ? null : knockoutPrice.toPlainString());

			final IssuerITF issuer = contractInfo.getIssuer();
			if (issuer == null)
				{
				// No Issuer mapping.
				this.insertStatement.setString(index++, null);
				// Both issuer columns are still bound so the parameter count stays at six.
				this.insertStatement.setString(index++, null);
				}
			else
				{
				this.insertStatement.setString(index++, issuer.getIssuerId());
				this.insertStatement.setString(index++, issuer.getIssuerName());
				}
			this.insertStatement.executeUpdate();
			}
		catch (final SQLException e)
			{
			LogWriter.Error(this, e);
			}
		}

	/**
	 * Test if a contract exists.
	 */
	public boolean exists(final ContractID conid)
		{
		ResultSet resultSet = null;
		try
			{
			// The rebate query is reused only as a check that a row exists.
			this.rebateStatement.setInt(1, conid.getConid());
			this.rebateStatement.execute();
			resultSet = rebateStatement.getResultSet();
			if (resultSet.next())
				return true;
			}
		catch (final SQLException e)
			{
			LogWriter.Error(this, e);
			}
		finally
			{
			DbUtils.close(resultSet);
			}
		// A SQL error is reported as not existing, so insert will then try to add the row.
		return false;
		}

	/**
	 * Delete any extra contract entry for the specified contract.
	 */
	public void deleteContract(final ContractID conid)
		{
		try
			{
			this.deleteContractStatement.setInt(1, conid.getConid());
			this.deleteContractStatement.executeUpdate();
			}
		catch (final SQLException e)
			{
			LogWriter.Error(this, e);
			}
		}

	/**
	 * Delete any extra contract information which is no longer required
	 * because the referenced contract is not in the reference table.
	 */
	public void deleteStale()
		{
		try
			{
			this.deleteStaleStatement.executeUpdate();
			}
		catch (final SQLException e)
			{
			LogWriter.Error(this, e);
			}
		}

	/**
	 * Delete all entries from the extra contract table.
	 */
	public void deleteAll()
		{
		try
			{
			this.deleteAllStatement.executeUpdate();
			this.deleteStaleStatement.executeUpdate();
			}
		catch (final SQLException e)
			{
			LogWriter.Error(this, e);
			}
		}
	}
