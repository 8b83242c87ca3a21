/*
 * Keeps one product category string per contract id in a two-column table. prepareStatements must
 * succeed before saves run directly; until then, saveCategory posts a ContractNotifyTask to the
 * database dispatcher and returns. A save reads the current value first. It inserts when there is
 * none, replaces the row by a delete and an insert when the value differs, and does nothing when
 * it is equal. SQL errors are logged and swallowed.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * RDBMS table class that wraps all the sql functionality required for storing
 * and retrieving categories. A category identifies the type of product that the
 * Contract is.
 */
public class ProductCategoryTable {
	public static final String productCategoryTable = "ProductCategory";
	private static final String conIdColumn = "conId";
	private static final String categoryColumn = "category";
	private RiskDatabase database = null;
	private PreparedStatement insertStatement = null;
	private PreparedStatement selectStatement = null;
	private PreparedStatement deleteStatement = null;
	/**
	 * Becomes true only after all three statements are prepared; if any of them fails it stays
	 * false, so saves keep being queued.
	 */
	private boolean prepared = false;

	/** Creates a new instance of ProductCategoryTable */
	public ProductCategoryTable(RiskDatabase database) {
		this.database = database;
	}

	public void createTable() {
		DbUtils.recreateTable(this, database, productCategoryTable,
				"DROP TABLE IF EXISTS " + productCategoryTable,
				"CREATE TABLE " + productCategoryTable + " (" + conIdColumn
						+ " INTEGER not null PRIMARY KEY, " + categoryColumn
						+ " VARCHAR(255)) ");

	}

	public void prepareStatements() {
		try {
			Connection connection = database.getConnection();
			insertStatement = connection.prepareStatement("INSERT INTO "
					+ productCategoryTable + " VALUES(?, ?)");
			selectStatement = connection.prepareStatement("SELECT " + conIdColumn + ", "
					+ categoryColumn + " FROM " + productCategoryTable + " WHERE "
					+ conIdColumn + " = ?");
			deleteStatement = connection.prepareStatement("DELETE FROM " + productCategoryTable
					+ " WHERE " + conIdColumn + " = ?");
			prepared = true;
		} catch (SQLException sqlExc) {
			LogWriter.Error(this, sqlExc);
		}
	}

	/**
	 * @param underId
	 *            - The contract identifier.
	 * @param category
	 *            - The contract's product category.
	 */
	public void saveCategory(ContractID underId, String category) {
		if (underId != null) {
			if (!prepared) {
				// Statements not ready yet: queue the save for later
				database.getDispatcher().post(new ContractNotifyTask(this, underId, category));
				return;
			}
			// A null category is stored as an empty string. Saving null again then finds "", which
			// differs from null, so the row is rewritten every time.
			String cat = getCategory(underId);
			if (cat == null) {
				insertCategory(underId, category);
			} else if (!cat.equals(category)) {
				deleteCategory(underId);
				insertCategory(underId, category);
			}
		} else
			LogWriter.Error(this, "Missing underlying!");
	}

	/**
	 * Runs before the insert because conId is the primary key, and an insert on an existing id
	 * would fail.
	 */
	private void deleteCategory(ContractID cId) {
		try {
			deleteStatement.setInt(1, cId.getConid());
			deleteStatement.execute();
		} catch (SQLException sqlExc) {
			LogWriter.Error(this, sqlExc);
		}
	}

	private void insertCategory(ContractID cId, String category) {
		try {
			insertStatement.setInt(1, cId.getConid());
			insertStatement.setString(2, category != null ? category : "");
			insertStatement.executeUpdate();
		} catch (SQLException sqlExc) {
			LogWriter.Error(this, sqlExc);
		}
	}

	/**
	 * Does not check the prepared flag, so prepareStatements must have run first. Returns null
	 * when the contract has no row or the query fails.
	 */
	public String getCategory(ContractID cId) {
		String category = null;
		ResultSet resultSet = null;
		try {
			selectStatement.setInt(1, cId.getConid());
			selectStatement.execute();
			resultSet = selectStatement.getResultSet();
			if (resultSet.next()) {
				category = resultSet.getString(2);
			}
		} catch (SQLException sqlExc) {
			LogWriter.Error(this, sqlExc);
		} finally {
			DbUtils.close(resultSet);
		}
		return category;
	}
}
