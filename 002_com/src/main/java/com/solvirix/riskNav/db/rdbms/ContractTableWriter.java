package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**********************************************************************************************************************
 * Insert, update, delete the entry for the contract
 */
public class ContractTableWriter
{

	/** the connection source. Currently this is the {@link RiskDatabase}. */
	private RiskDatabase connectionSource = null;

	/** The contract table name */
	private final String contractTable, riskTable;

	/** once created they can be reused this is the insert */
	private PreparedStatement insertStatement = null;
	/** selects the underId for the given contract */
	private PreparedStatement selectUnderIdStatement = null;
	/** delete contracts that are not used in riskTable */
	private PreparedStatement deleteUnusedStatement = null, deleteAllUnusedStatement = null;
	/** insert cash data for this currency */
	private PreparedStatement cashInsertStatement = null;
	/** delete all contracts */
	private PreparedStatement deleteAllStatement = null;

	public ContractTableWriter(RiskDatabase db, TableNames tbNames)
	{
		connectionSource = db;

		contractTable = tbNames.getContractTable();
		riskTable = tbNames.getRiskTable();
	}

	/******************************************************************************************************************
	 * Create the contract table, removes the old table
	 */
	public void createTable()
	{
		String dropTable = "DROP TABLE IF EXISTS " + contractTable;
		// The suffix makes index names differ between table re-creations; the product can
		// overflow, and Math.abs of Long.MIN_VALUE stays negative.
		long positive = Math.abs(this.hashCode() * System.currentTimeMillis());

		String createTable = "CREATE TABLE " + contractTable + " (conId INTEGER not null PRIMARY KEY, underId INTEGER, "
				+ "futUnderId INTEGER, futExpiry VARCHAR(12), symbol VARCHAR(255) not null, description VARCHAR(5000), "
				+ "assetType VARCHAR(255), expiry VARCHAR(10), strike DOUBLE, derivright CHAR, ex_style VARCHAR(45), "
				+ "assetOrder BIGINT, primId INTEGER, currency VARCHAR(45)" + DbUtils.extraClause(getExtraColumns()) + ")";

		String index1 = "CREATE INDEX contractConId" + contractTable + positive + " ON " + contractTable + "(conId)";
		String index2 = "CREATE INDEX underConId" + contractTable + positive + " ON " + contractTable + "(underId)";
		String index3 = "CREATE INDEX primUnderId" + contractTable + positive + " ON " + contractTable + "(primId)";
		String index4 = "CREATE INDEX futUnderConId" + contractTable + positive + " ON " + contractTable + "(futUnderId)";

		DbUtils.recreateTable(this, connectionSource, contractTable, dropTable, createTable, index1, index2, index3, index4);
	}
	
	/******************************************************************************************************************
	 * Prepare statements after table create
	 */
	public void prepareStatements()
	{
		try
		{
			Connection oCon = connectionSource.getConnection();

			// The 14 placeholders match the 14 base columns in createTable's order; a subclass
			// adds its own through getExtraPlaceholders and bindExtra.
			String insertSql = "INSERT INTO " + contractTable + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
					+ DbUtils.extraClause(getExtraPlaceholders()) + ")";

			insertStatement = oCon.prepareStatement(insertSql);

			String selectSql = "SELECT underId FROM " + contractTable + " WHERE conId = ?";
			selectUnderIdStatement = oCon.prepareStatement(selectSql);

			// The conid is bound to all five placeholders, so the row is removed only when no risk
			// row refers to it as conid, underId, futUnderId or primId.
			String deleteOneSql = "DELETE FROM " + contractTable + " WHERE CONID = ? AND NOT EXISTS (SELECT CONID FROM " + riskTable
					+ " WHERE CONID = ?) AND NOT EXISTS (SELECT CONID FROM " + riskTable + " WHERE UNDERID = ?) "
					+ "AND NOT EXISTS (SELECT CONID FROM " + riskTable + " WHERE FUTUNDERID = ?) " + "AND NOT EXISTS (SELECT CONID FROM " + riskTable + " WHERE PRIMID = ?) ";

			deleteUnusedStatement = oCon.prepareStatement(deleteOneSql);

			// Keeps any contract still referenced from the risk table in any of its four id
			// columns.
			String deleteAllSql = "DELETE FROM " + contractTable + " WHERE CONID IN (SELECT DISTINCT CONID FROM " + contractTable
					+ " MINUS SELECT DISTINCT CONID FROM " + riskTable + " MINUS SELECT DISTINCT UNDERID FROM " + riskTable
					+ " MINUS SELECT DISTINCT FUTUNDERID FROM " + riskTable + " MINUS SELECT DISTINCT PRIMID FROM " + riskTable + ")";

			deleteAllUnusedStatement = oCon.prepareStatement(deleteAllSql);
			deleteAllStatement = oCon.prepareStatement("DELETE FROM " + contractTable);
		}
		catch (SQLException e)
		{
			LogWriter.Error(this, e);
		}
	}

	/******************************************************************************************************************
	 * Inserts the contract row unless it already exists
	 */
	public void insertContract(ContractRecord crRec)
	{
		try
		{
			// check if we have the row
			if (!hasContract(crRec.getContractId()))
			{
				int index = 1;
				insertStatement.setInt(index++, crRec.getContractId().getConid());

				ContractID underId = crRec.getUnderId();

				// Throws NullPointerException if the record has no underId.
				insertStatement.setInt(index++, underId.getConid());

				ContractID futUnderId = crRec.getFutUnderId();
				Expiry futExpiry = crRec.getFutExpiry();

				// Both the future conid and expiry are needed; otherwise the conid column is NULL
				// and futExpiry is stored as an empty string.
				if (futUnderId == null || futExpiry == null)
				{
					insertStatement.setNull(index++, Types.INTEGER);
					insertStatement.setString(index++, "");
				}
				else
				{
					insertStatement.setInt(index++, futUnderId.getConid());
	
					// append "_"+0/1 for unprotected and protected
					String divpr = crRec.getDividendProtected() ? "_1" : "_0";
					// The dividend-protection flag is appended to the expiry, giving a value that
					// ends in "_1" or "_0".
					insertStatement.setString(index++, futExpiry.print(1, "-") + divpr);
				}

				// set symbol, it has NOT NULL constraint
				String symbol = crRec.getSymbol();
				if (symbol == null)
				{
					symbol = "";
					LogWriter.Error(this, "Missing symbol!", crRec.getContractId());
				}

				insertStatement.setString(index++, symbol);
				insertStatement.setString(index++, crRec.getDescription());
				insertStatement.setString(index++, crRec.getAssetType().name());

				Expiry expiry = crRec.getExpiry();
				insertStatement.setString(index++, expiry == null ? null : expiry.print(1, "-"));

				BigDecimal strike = crRec.getStrike();
				// The strike is written as a float string, so BigDecimal precision beyond float's
				// is lost.
				insertStatement.setString(index++, strike == null ? null : Float.toString(strike.floatValue()));
				Character r = crRec.getRight();
				insertStatement.setString(index++, r == null ? null : r.toString());
				insertStatement.setString(index++, crRec.getExStyle());
				insertStatement.setLong(index++, crRec.getAssetOrder());
				insertStatement.setInt(index++, crRec.getPrimId());
				insertStatement.setString(index++, crRec.getCurrency().toString());

				// descendants may insert more columns
				bindExtra(insertStatement, crRec, index);

				insertStatement.executeUpdate();
			}
		}
		catch (SQLException e)
		{
			LogWriter.Error(this, e);
		}
	}

	/******************************************************************************************************************
	 * @return true if the contract table has a row for the given conId
	 */
	public boolean hasContract(ContractID conId)
	{
		// Stays false when the query fails or returns no result set.
		boolean found = false;
		ResultSet oSet = null;

		try
		{
			// set the conId
			selectUnderIdStatement.setInt(1, conId.getConid());

			// execute
			selectUnderIdStatement.execute();

			// get the rs
			oSet = selectUnderIdStatement.getResultSet();

			if (oSet != null)
			{
				found = oSet.next();
			}
			else
			{
				LogWriter.Info(this, "No result for conid", conId);
			}
		}
		catch (SQLException e)
		{
			LogWriter.Error(this, e);
		}
		finally
		{
			DbUtils.closeQuietly(oSet);
		}

		return found;
	}

	/******************************************************************************************************************
	 * Deletes this contract by conId from the database
	 * 
	 */
	public void deleteContract(ContractID conId)
	{
		try
		{
			deleteUnusedStatement.setInt(1, conId.getConid());
			deleteUnusedStatement.setInt(2, conId.getConid());
			deleteUnusedStatement.setInt(3, conId.getConid());
			deleteUnusedStatement.setInt(4, conId.getConid());
			deleteUnusedStatement.setInt(5, conId.getConid());
			deleteUnusedStatement.executeUpdate();
		}
		catch (SQLException e)
		{
			LogWriter.Error(this, e);
		}
	}

	/******************************************************************************************************************
	 * Deletes contracts that appear not used anywhere
	 * 
	 */
	public void deleteUnused()
	{
		try
		{
			deleteAllUnusedStatement.executeUpdate();
		}
		catch (SQLException e)
		{
			LogWriter.Error(this, e);
		}
	}

	/*****************************************************************************************************************
	 * Insert contract row for cash in the given currency.
	 * 
	 * @param conId
	 * @param underId
	 * @param primId
	 * @param currency
	 * @param account
	 */
	public void insertCashRow(int conId, int underId, int primId, String currency, String account)
	{
		try
		{
			// The cash insert is prepared on first use; if preparing fails, the next line throws
			// NullPointerException, which this method does not catch.
			if (cashInsertStatement == null)
			{
				try
				{
					// Cash rows have the fixed asset type 'CASH AMOUNT' and asset order -1, and
					// the account is stored in the symbol column.
					cashInsertStatement = connectionSource.getConnection().prepareStatement("INSERT INTO "
							+ contractTable + "(CONID, UNDERID, SYMBOL, DESCRIPTION, ASSETTYPE, ASSETORDER, PRIMID, CURRENCY) VALUES(?, ?, ?, ?, 'CASH AMOUNT',-1, ?, ?)");
				}
				catch (SQLException e)
				{
					// we ignore that
					LogWriter.Error(this, e);
				}
			}

			cashInsertStatement.setInt(1, conId);
			cashInsertStatement.setInt(2, underId);
			cashInsertStatement.setString(3, account);
			cashInsertStatement.setString(4, "Cash in " + currency);
			cashInsertStatement.setInt(5, primId);
			cashInsertStatement.setString(6, currency);
			cashInsertStatement.executeUpdate();
		}
		catch (SQLException e)
		{
			// we ignore that
		}
	}

	/******************************************************************************************************************
	 * Delete all
	 */
	public void deleteAll()
	{
		try
		{
			deleteAllStatement.executeUpdate();
		}
		catch (SQLException e)
		{
			LogWriter.Error(this, e);
		}
	}

	/*****************************************************************************************************************
	 * Helper method for descendants
	 */
	Connection getConnection()
	{
		return connectionSource.getConnection();
	}

	/*****************************************************************************************************************
	 * Helper method for descendants
	 */
	String getContractTable()
	{
		return contractTable;
	}

	/*****************************************************************************************************************
	 * @return SQL with extra column definitions to be appended at the end
	 */
	protected String getExtraColumns()
	{
		return "";
	}

	/*****************************************************************************************************************
	 * @return SQL with extra column placeholders to be appended at the end (to insertStatement)
	 */
	protected String getExtraPlaceholders()
	{
		return "";
	}

	/*****************************************************************************************************************
	 * Invoked from insertContract to bind the placeholders of subclass extra columns
	 */
	protected int bindExtra(PreparedStatement statement, ContractRecord crRec, int index) throws SQLException
	{
		return index;
	}
}
