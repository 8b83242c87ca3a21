package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalTime;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.IssuerITF;

/**
 * Immutable view of a contract's id and selected extended attributes, all read once when it is
 * built.
 */
public class ContractInfo {
	/** Construct */
	private ContractInfo(ContractParameterITF jFields) {
		conid = jFields.getConid();

		// Each attribute is cast to the type it is expected to have; a value of any other type
		// throws ClassCastException here.
		marketingName = jFields.getExtendedAttribute(ContractParameterDescriptors.MARKETING_NAME);
		Boolean isRebate = jFields.getExtendedAttribute(ContractParameterDescriptors.REBATE_PRESENT);
		// A missing rebate attribute counts as false, so getRebatePresent never has to deal with
		// null.
		rebatePresent = Boolean.TRUE.equals(isRebate);
		// The knockout price, issuer and marketing name may be null when the attribute is absent.
		knockoutPrice = jFields.getExtendedAttribute(ContractParameterDescriptors.KNOCKOUT_PRICE);
		issuer = jFields.getExtendedAttribute(ContractParameterDescriptors.ISSUER);
		pnl = null;
		summary = false;
		timeStamp = null;
	}
	/** Construct the portfolio's PnL row: the day's PnL in base currency, summed over its positions */
	private ContractInfo(Double pnl, boolean summary, String timeStamp) {
		conid = null;
		marketingName = null;
		rebatePresent = false;
		knockoutPrice = null;
		issuer = null;
		this.pnl = pnl;
		this.summary = summary;
		this.timeStamp = timeStamp;
	}
	/** The portfolio's (parameter 1) day PnL in base currency over its position rows, and their count */
	public static final String SELECT_SQL = "SELECT SUM(r.pnlDay * r.conversion), COUNT(*) FROM " + TableNames.Portfolio.getRiskTable()
			+ " r WHERE r.pfId IN (SELECT id FROM Portfolio WHERE portfolio = ?) AND r.pnlDayIsNaN IS NULL AND r.conversionIsNaN IS NULL";
	/** @return the PnL row of the query's result (SELECT_SQL), read now; null without positions */
	public static ContractInfo readRow(ResultSet rs) throws SQLException {
		if (!rs.next() || rs.getInt(2) == 0) return null;
		return new ContractInfo(rs.getDouble(1), rs.getInt(2) > 1, LocalTime.now().withNano(0).toString());
	}
	/** Construct */
	public static ContractInfo of(ContractParameterITF jFields) {
		return new ContractInfo(jFields);
	}
	/** Contract id */
	public ContractID getConid() {
		return conid;
	}
	/** Marketing name */
	public String getMarketingName() {
		return marketingName;
	}
	/** Rebate present */
	public boolean getRebatePresent() {
		return rebatePresent;
	}
	/** Knockout price */
	public BigDecimal getKnockoutPrice() {
		return knockoutPrice;
	}
	/** Issuer */
	public IssuerITF getIssuer() {
		return issuer;
	}
	/** Day PnL in base currency */
	public Double getPnl() {
		return pnl;
	}
	/** Whether the PnL sums several positions */
	public boolean isSummary() {
		return summary;
	}
	/** Time the PnL was read */
	public String getTimeStamp() {
		return timeStamp;
	}
	final private Double pnl;
	final private boolean summary;
	final private String timeStamp;
	final private ContractID conid;
	final private String marketingName;
	final private boolean rebatePresent;
	final private BigDecimal knockoutPrice;
	final private IssuerITF issuer;
}
