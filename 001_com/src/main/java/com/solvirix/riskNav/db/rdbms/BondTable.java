/*
 * Stores bond contract details in the Bond table and removes bond rows that no BondRisk row
 * references, together with their issuers, through an IssuerTable. saveBond calls initialize,
 * which creates the table and issuer cache on first use. The other public methods check the
 * initialized flag, combined with RiskDatabase's checking flags, before touching the database.
 * Each statement is prepared lazily and kept in a field for reuse, and hasBond and findIssuerId
 * share one select statement. Every method catches SQLException and logs it, so callers get no
 * failure signal.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import riskfeed.api.ContractParameterDescriptors.CouponType;
import riskfeed.api.ContractParameterDescriptors.Optionality;
import riskfeed.api.IndustryGroup;
import riskfeed.api.IssuerITF;

public class BondTable {
	/**
	 *  table name
	 */
	public static final String TABLE_NAME = "Bond";

	/**
	 * Source of the JDBC connection for every prepared statement.
	 */
	private RiskDatabase connectionManager = null;

	/**
	 * Created by initialize; deleteBond and deleteOrphanedBonds remove issuers through it.
	 */
	private IssuerTable issuerCache = null;

	private boolean initialized = false;

	private PreparedStatement insertStatement = null;

	/**
	 * Shared by hasBond and findIssuerId, which run the same query text.
	 */
	private PreparedStatement selectIssuerStatement = null;

	private PreparedStatement deleteOrphansStatement = null;

	private PreparedStatement deleteBondStatement = null;

	public BondTable(RiskDatabase conMgr) {
		connectionManager = conMgr;
	}

	/**
	 * creates the table and its indexes
	 */
	private void createTable() {
		String dropIfExists =  "DROP TABLE IF EXISTS " + TABLE_NAME;
		// issuerId is declared not null, which is why saveBond writes "-" when a bond has no
		// issuer.
		String createTable = "CREATE TABLE " + TABLE_NAME
				+ " (conId INTEGER not null PRIMARY KEY, symbol VARCHAR(255), description VARCHAR(255), "
				+ "assetType VARCHAR(255), issuerId VARCHAR(45) not null, maturity VARCHAR(10), " + "cRate VARCHAR(255), cType VARCHAR(15), opt VARCHAR(15), rating VARCHAR(255), "
				+ "assetOrder BIGINT,currency VARCHAR(45),state VARCHAR(45), country VARCHAR(255), " + "issuerCountry VARCHAR(255), parentCountry VARCHAR(255), ultParCountry VARCHAR(255))";

		// Multiplying the int hash code by the current millisecond time gives a long suffix, so
		// index names are likely to differ between instances and calls.
		long num = Math.abs(this.hashCode() * System.currentTimeMillis());
		String indexStrExch = "CREATE INDEX bondConId" + num + " ON " + TABLE_NAME + "(conId)";
		String indexStrIssue = "CREATE INDEX bondIssuerId" + num + " ON " + TABLE_NAME + "(issuerId)";

		DbUtils.createTable(this, connectionManager, TABLE_NAME, dropIfExists, createTable, indexStrExch, indexStrIssue);
	}

	/**
	 * creates the table and the issuer cache once
	 */
	private synchronized void initialize() {
		// Once initialized in checking mode, later calls return at once, so the table is created
		// only on the first call.
		if (RiskDatabase.isChecking() && initialized)
			return;

		// Without checking, the instance is only marked initialized; no table or issuer cache is
		// created.
		if(!RiskDatabase.isChecking()) {
			initialized = true;
			return;
		}

		// The flag is set only after both the table and the issuer cache exist.
		createTable();

		issuerCache = new IssuerTable(connectionManager);

		initialized = true;
	}

	/**
	 * deletes the bond unless it still has risk rows, then deletes its issuer
	 */
	public void deleteBond(ContractID conId) {
		if(!RiskDatabase.isSkipChecks() && !initialized)
			return;

		String issuerId = null;

		try {
			if(!RiskDatabase.isSkipChecks()) {
				if ( deleteBondStatement == null )
					deleteBondStatement = connectionManager.getConnection().prepareStatement ( "DELETE FROM " + TABLE_NAME
							+ " WHERE CONID = ? AND NOT EXISTS (SELECT CONID FROM BondRisk WHERE CONID = ?)" );
			}
			// Read before the delete, because the row holding the issuer id may be gone
			// afterwards.
			issuerId = findIssuerId(conId);

			deleteBondStatement.setInt(1, conId.getConid());
			deleteBondStatement.setInt(2, conId.getConid());

			if ( !RiskDatabase.isSkipChecks() ) {
				deleteBondStatement.executeUpdate();

				// In checking mode, a conId with no Bond row yields null and the issuer delete is
				// skipped.
				if(issuerId == null)
					return;
			}

			issuerCache.deleteIssuer(issuerId);
		} catch (SQLException sx) {
			LogWriter.Error(this, sx);
		}
	}

	/**
	 * deletes bonds that have no risk rows, then orphaned issuers
	 */
	public void deleteOrphanedBonds() {
		if(RiskDatabase.isChecking() && !initialized)
			return;

		// MINUS takes the set difference, e.g. Bond conIds {1,2,3} and BondRisk conIds {2} delete
		// rows 1 and 3.
		String sql = "DELETE FROM " + TABLE_NAME + " WHERE CONID IN (SELECT CONID FROM " + TABLE_NAME + " MINUS SELECT CONID FROM BondRisk)";

		try {
			if(RiskDatabase.isChecking() && deleteOrphansStatement == null)
				deleteOrphansStatement = connectionManager.getConnection().prepareStatement ( sql );

			deleteOrphansStatement.executeUpdate();

			// Runs only after the orphaned bond rows have been deleted.
			issuerCache.deleteOrphans();
		} catch (SQLException sx) {
			LogWriter.Error(this, sx);
		}
	}

	/**
	 * saves this new bond to the database
	 */
	public void saveBond(ContractDetails conDetails) {
		// The first save creates the table and issuer cache.
		initialize();

		// conId is the primary key, so an existing bond is skipped rather than inserted again.
		if(RiskDatabase.isChecking() && hasBond(conDetails.getConid()))
			return;

		String sql = "INSERT INTO " + TABLE_NAME + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		try {
			// Prepared once in checking mode; otherwise prepared again on every call.
			if(!RiskDatabase.isChecking() || insertStatement == null) {
				insertStatement = connectionManager.getConnection().prepareStatement ( sql );
			}

			IssuerITF issuer = conDetails.getIssuer();
			IndustryGroup industryGroup = conDetails.getIndustryGroup();

			// The issuer is saved before the bond row that refers to it by issuerId.
			if(RiskDatabase.isChecking() && issuer != null) {
				issuerCache.saveIssuer(issuer, industryGroup);
			}
			else {
				LogWriter.Warn(this, "Missing Issuer for bond contract!", conDetails.getConid(), conDetails.getLabel());
			}

			// Positions follow the CREATE TABLE column order because the INSERT lists no columns,
			// e.g. position 11, the lookup id, lands in assetOrder BIGINT.
			insertStatement.setInt(1, conDetails.getConid().getConid());
			insertStatement.setString(2, conDetails.getUnderlying());
			insertStatement.setString(3, conDetails.getLabel());
			insertStatement.setString(4, conDetails.getAssetType());
			// "-" fills the not-null issuerId column when the bond has no issuer.
			insertStatement.setString(5, RiskDatabase.isChecking() && issuer == null ? "-" : issuer.getIssuerId());
			insertStatement.setString(6, conDetails.getMaturity());
			insertStatement.setString(7, conDetails.getCouponRate());

			CouponType cType = conDetails.getCouponType();
			if(cType == null) {
				LogWriter.Warn(this, "Missing Coupon type for bond contract!", conDetails.getConid(), conDetails.getLabel());
			}
			// Stores the enum constant's name; a missing coupon type is stored as SQL null.
			insertStatement.setString(8, RiskDatabase.isChecking() && cType == null ? null : cType.name());

			Optionality opt = conDetails.getOptionality();
			if(opt == null) {
				LogWriter.Warn(this, "Missing Optionality for bond contract!", conDetails.getConid(), conDetails.getLabel());
			}
			insertStatement.setString(9, RiskDatabase.isChecking() && opt == null ? null : opt.name());
			insertStatement.setString(10, conDetails.getMoodysRating());
			insertStatement.setLong(11, conDetails.getLookupId());
			insertStatement.setString(12, conDetails.getSettlementCurrency());
			insertStatement.setString(13, conDetails.getState());
			insertStatement.setString(14, conDetails.getCountryOfIssue());
			insertStatement.setString(15, conDetails.getIssuerCountry());
			insertStatement.setString(16, conDetails.getParentCountry());
			insertStatement.setString(17, conDetails.getUltimateParentCountry());

			insertStatement.executeUpdate();
		} catch (SQLException sx) {
			LogWriter.Error(this, sx);
		}
	}

	/**
	 * returns true if has the specified conId
	 */
	public boolean hasBond(ContractID conId) {
		if(RiskDatabase.isChecking() && !initialized)
			return false;

		// Same text as findIssuerId's query, since both use selectIssuerStatement.
		String sql = "SELECT issuerId FROM " + TABLE_NAME + " WHERE conId = ?";

		boolean hasBond = false;

		ResultSet rs = null;

		try {
			if(RiskDatabase.isChecking()) {
				if(selectIssuerStatement == null)
					selectIssuerStatement = connectionManager.getConnection().prepareStatement ( sql );

				selectIssuerStatement.setInt(1, conId.getConid());
				selectIssuerStatement.execute();
			}

			rs = selectIssuerStatement.getResultSet();

			// Any row means the bond exists; the issuerId value itself is not read.
			hasBond = rs.next();
		} catch (SQLException sx) {
			LogWriter.Error(this, sx);
		} finally {
			// The result set is closed in every case, while the statement stays open for reuse.
			DbUtils.closeQuietly(rs);
		}

		return hasBond;
	}

	/**
	 * returns the issuer id of the specified conId, or null if not found
	 */
	public String findIssuerId(ContractID conId) {
		// Unlike hasBond, this checks the flag whatever the checking mode.
		if(!initialized)
			return null;

		String sql = "SELECT issuerId FROM " + TABLE_NAME + " WHERE conId = ?";

		ResultSet rs = null;

		try {
			if(RiskDatabase.isChecking()) {
				if(selectIssuerStatement == null)
					selectIssuerStatement = connectionManager.getConnection().prepareStatement ( sql );

				selectIssuerStatement.setInt(1, conId.getConid());
				selectIssuerStatement.execute();
			}

			rs = selectIssuerStatement.getResultSet();

			// Only the first row is read; conId is the primary key, so at most one row matches.
			if(RiskDatabase.isChecking() && rs.next()) {
				return rs.getString(1);
			}

		} catch (SQLException sx) {
			LogWriter.Error(this, sx);
		} finally {
			DbUtils.closeQuietly(rs);
		}

		// Reached when no row matches or after a logged SQL error.
		return null;
	}

	/**
	 * returns whether initialized
	 */
	public synchronized boolean isInitialized() {
		// Synchronized like initialize, so it sees the flag value written there.
		return initialized;
	}
}
