package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.CannotResolveStore;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;

/**
 * Performs operations on the database related to the cash table.
 */
public class CashTableDao {

	public static final String TABLE_NAME = "CashTable";

	private PreparedStatement insertStatement = null;
	private PreparedStatement deleteByPortfolioStatement = null;
	private PreparedStatement deleteAllStatement = null;
	private PreparedStatement flagNaNStatement = null;
	private PreparedStatement restoreStatement = null;

	protected ConnectionSource database = null;

	protected CashTableDao(final ConnectionSource database) {
		this.database = database;
	}

	/**
	 * Creates the database schema.
	 */
	public void createSchema() {
		// Math.abs(Integer.MIN_VALUE) stays negative, so that case is mapped to Integer.MAX_VALUE
		String uniqueMark = String.valueOf(Math.abs(this.hashCode()));
		// Math.abs(Integer.MIN_VALUE) stays negative, so a '-' would end up in the constraint and
		// index names.
		if(uniqueMark.equals("-2147483648")) {
			uniqueMark = "2147483647";
		}
		final String drop = "DROP TABLE IF EXISTS " + TABLE_NAME;
		// The hash suffix keeps constraint and index names apart between DAO instances that share
		// one database.
		final String create = "CREATE TABLE " + TABLE_NAME + " (cashId INTEGER not null, size DOUBLE, currency VARCHAR(45), conversion DOUBLE, conversionIsNaN CHAR(1) default null, cashType VARCHAR(90), pfId INTEGER not null, CONSTRAINT cashKey" + uniqueMark + " PRIMARY KEY (cashId,  pfId))";
		final String indexIdSql = "CREATE INDEX riskConId" + uniqueMark + " ON " + TABLE_NAME + "(cashId)";
		final String indexPfIdSql = "CREATE INDEX riskPortfolio" + uniqueMark + " ON " + TABLE_NAME + "(pfId)";
		DbUtils.recreateTable(this, database, TABLE_NAME, drop, create, indexIdSql, indexPfIdSql);
	}

	/**
	 * Adds an entry to the local table.
	 * @param currency cash currency
	 * @param size cash amount, stored as 0 when not valid
	 * @param conversion conversion rate
	 * @param conversionIsNaN conversion NaN flag
	 * @param cashType cash type
	 * @param portfolio portfolio name
	 * @param account account scope
	 */
	public void insert(final Currency currency, Double size, final Double conversion, final Boolean conversionIsNaN,
			final CannotResolveStore.CashType cashType, final String portfolio, final AccountScope account) {
		// The statement is prepared lazily and reused. If preparing fails it stays null, and the
		// bind below then throws NullPointerException, which the SQLException catch does not
		// handle.
		if (this.insertStatement == null) {
			try {
				this.insertStatement = database.getConnection().prepareStatement(
				"INSERT INTO " + TABLE_NAME + " VALUES(?, ?, ?, ?, ?, ?, ?)");
			} catch (final SQLException e) {
				LogWriter.Error(this,  e);
			}
		}
		// The row key is derived from currency and cash type with 0 as the middle argument.
		// Inserting the same currency and type twice for one portfolio breaks the primary key and
		// is only logged.
		final int cashRowKey = DbUtils.getCashId(currency, 0, cashType);
		final int pfId = ComboKeyLookup.getPortfolioId(database, portfolio, account);
		try {
			int i = 1;
			this.insertStatement.setInt(i++, cashRowKey);
			// Invalid sizes, such as NaN or null, are stored as 0 rather than as a missing value.
			size = (Doubles.isValid(size)) ? size : 0;
			DbUtils.bindDouble(this.insertStatement, i++, size);
			this.insertStatement.setString(i++, currency.toString());
			DbUtils.bindDouble(this.insertStatement, i++, conversion);
			DbUtils.bindBoolean(this.insertStatement, i++, conversionIsNaN);
			this.insertStatement.setString(i++, cashType.name());
			this.insertStatement.setInt(i++, pfId);
			this.insertStatement.execute();
		} catch (final SQLException e) {
				LogWriter.Error(this, portfolio, account, cashRowKey, pfId, currency, size, cashType, e);
		}
	}

	/**
	 * Iterates through the provided set of portfolios & runs the flagNaNStatement.
	 *	@param portfolios portfolio names
	 */
	public void flagNaNConversions(final Set<String> portfolios) {
		for(final String portfolio : portfolios) {
			flagNaNConversionsFor(portfolio);
		}
	}

	/**
	 * Flags the NaN conversion rates of a portfolio and sets them to null.
	 * @param portfolio portfolio name
	 */
	private void flagNaNConversionsFor(final String portfolio) {
		try {
			if (this.flagNaNStatement == null) {
				this.flagNaNStatement = database.getConnection().prepareStatement(
				"update " + TABLE_NAME + " set "+
				"\tconversionIsNaN = casewhen(conversion = conversion + 1, 'T', null), "+
				"\tconversion = casewhen(conversion = conversion + 1, null, conversion) where pfid in " +
				"(select id from portfolio where portfolio = ?)");
			}
			this.flagNaNStatement.setString(1, portfolio);
			this.flagNaNStatement.executeUpdate();
		} catch (final SQLException e) {
			LogWriter.Error(this,  e);
		}
	}

	/**
	 * Iterates through portfolios & calls restoreConversionsFor for each.
	 * @param portfolios portfolio names
	 */
	public void restoreConversions(final Set<String> portfolios) {
		for(final String portfolio : portfolios) {
			restoreConversionsFor(portfolio);
		}
	}

	/**
	 * Restores the conversion rates flagged by flagNaNConversions to NaN and clears the flag.
	 * @param portfolio portfolio name
	 */
	private void restoreConversionsFor(final String portfolio) {
		try {
			if (this.restoreStatement == null) {
				this.restoreStatement = database.getConnection().prepareStatement(
				"update " + TABLE_NAME + " set "+
				"    conversion = casewhen(conversionIsNaN = 'T', sqrt(-1), conversion), "+
				"    conversionIsNaN = null where pfid in " +
				"(select id from portfolio where portfolio = ?)");
			}
			this.restoreStatement.setString(1, portfolio);
			this.restoreStatement.executeUpdate();
		} catch (final SQLException e) {
			LogWriter.Error(this,  e);
		}
	}

	/**
	 * Removes all entries of a portfolio.
	 * @param portfolio portfolio name
	 */
	public void deleteByPortfolio(final String portfolio) {
		if (this.deleteByPortfolioStatement == null) {
			try {
				this.deleteByPortfolioStatement = database.getConnection().prepareStatement(
				"DELETE FROM " + TABLE_NAME + " WHERE pfId IN (SELECT id FROM Portfolio WHERE portfolio = ?)");
			} catch (final SQLException e) {
				LogWriter.Error(this,  e);
			}
		}
		try {
			this.deleteByPortfolioStatement.setString(1, portfolio);
			this.deleteByPortfolioStatement.execute();
		} catch (final SQLException e) {
			LogWriter.Error(this,  e);
		}
	}

	/**
	 * Removes all entries in the table.
	 */
	public void deleteAll() {
		if (this.deleteAllStatement == null) {
			try {
				this.deleteAllStatement = database.getConnection().prepareStatement("DELETE FROM " + TABLE_NAME);
			} catch (final SQLException e) {
				LogWriter.Error(this,  e);
			}
		}
		try {
			this.deleteAllStatement.executeUpdate();
		} catch (final SQLException e) {
			LogWriter.Error(this,  e);
		}
	}
}
