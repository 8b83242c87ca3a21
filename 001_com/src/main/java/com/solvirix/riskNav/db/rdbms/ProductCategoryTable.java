/*
 * Keeps one category string per contract id in a ProductCategory table keyed by conId. createTable
 * drops and recreates the table, and prepareStatements must then succeed before update can write.
 * Until then, update reposts itself to the dispatcher as a ProductCategoryUpdate. update acts only
 * while RiskDatabase.isChecking is true: it reads the stored category and inserts one when none is
 * stored, or replaces it with a delete then an insert when it differs.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ProductCategoryTable
{
	public static final String TABLE_NAME = "ProductCategory";

	@java.lang.SuppressWarnings("hiding")
   private static final String CON_ID_COLUMN = "conId";

	@java.lang.SuppressWarnings("hiding")
   private static final String CATEGORY_COLUMN = "category";

	private RiskDatabase manager = null;
	private PreparedStatement insertStatement = null;
	private PreparedStatement selectStatement = null;
	private PreparedStatement deleteStatement = null;

	/**
	 * Set only after all three statements are prepared; a SQLException leaves it false, so update
	 * keeps deferring.
	 */
	private boolean prepared = false;

	public ProductCategoryTable(RiskDatabase m)
	{
		manager = m;
	}

	public void createTable()
	{
		// Dropping first means the table starts empty on each creation.
		DbUtils.runSql(this, manager, TABLE_NAME, "DROP TABLE IF EXISTS " + TABLE_NAME,
				"CREATE TABLE " + TABLE_NAME + " (" +
				CON_ID_COLUMN + " INTEGER not null PRIMARY KEY, " +
				CATEGORY_COLUMN + " VARCHAR(255)) "
		);
	}

	public void prepareStatements()
	{
		try
		{
		   Connection c = manager.getConnection();
			insertStatement = c.prepareStatement("INSERT INTO " + TABLE_NAME + " VALUES(?, ?)");
			selectStatement = c.prepareStatement("SELECT " + CON_ID_COLUMN + ", " + CATEGORY_COLUMN + " FROM " + TABLE_NAME + " WHERE "
					+ CON_ID_COLUMN + " = ?");
			deleteStatement = c.prepareStatement("DELETE FROM " + TABLE_NAME + " WHERE " + CON_ID_COLUMN + " = ?");
			prepared = true;
		}
		catch (SQLException e)
		{
			LogWriter.Error(this, e);
		}
	}

	public void update(ContractID underId, String category)
	{
		if (RiskDatabase.isChecking())
		{
			if (underId == null)
				LogWriter.Error(this, "Missing underlying!"); //$NON-NLS-1$
			else if (!prepared)
			{
				// statements are not ready yet, retry later on the dispatcher
				manager.getDispatcher().post(new ProductCategoryUpdate(this, underId, category));
			}
			else
			{
				// An equal category causes no write; a stored value compared with a null category
				// counts as different and is replaced.
				String dbCategory = getCategory(underId);
				if (dbCategory == null)
					insert(underId, category);
				else if (!dbCategory.equals(category))
				{
					delete(underId);
					insert(underId, category);
				}
			}
		}
	}

	private void delete(ContractID underId)
	{
		try
		{
			deleteStatement.setInt(1, underId.getConid());
			deleteStatement.execute();
		}
		catch (SQLException e)
		{
			LogWriter.Error(this, e);
		}
	}

	private void insert(ContractID underId, String category)
	{
		boolean checking = RiskDatabase.isChecking();
		try
		{
			insertStatement.setInt(1, underId.getConid());
			if (checking)
				insertStatement.setString(2, category == null ? "" : category);
			else
				insertStatement.setString(2, category);
			insertStatement.executeUpdate();
		}
		catch (SQLException e)
		{
			LogWriter.Error(this, e);
		}
	}

	public String getCategory(ContractID underId)
	{
		boolean checking = RiskDatabase.isChecking();

		String category = null;
		ResultSet check_result = null;
		try
		{
			selectStatement.setInt(1, underId.getConid());
			selectStatement.execute();
			check_result = selectStatement.getResultSet();
			// With checking on, a missing row leaves category null, which update reads as nothing
			// stored yet.
			if (!checking || check_result.next())
			{
				category = check_result.getString(2);
			}
		}
		catch (SQLException e)
		{
			LogWriter.Error(this, e);
		}
		finally
		{
			// The result set is closed even after an SQL error; such errors are logged, and the
			// method returns null.
			DbUtils.close(check_result);
		}
		return category;
	}
}
