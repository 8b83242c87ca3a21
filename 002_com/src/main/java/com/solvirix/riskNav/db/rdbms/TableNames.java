package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Names of the risk table and the contract table of each category in the risk database. The
 * regular product categories keep their contracts in a table named after the category and their
 * positions in the category name plus "Risk" (as Bond and BondRisk); the portfolio wide names
 * are the views over all categories.
 */
public enum TableNames {
	Equity("EquityRisk", "Equity"),
	Commodity("CommodityRisk", "Commodity"),
	Forex("ForexRisk", "Forex"),
	MoneyMarket("MoneyMarketRisk", "MoneyMarket"),
	StructuredProducts("StructuredProductsRisk", "StructuredProducts"),
	VolatilityProducts("VolatilityProductsRisk", "VolatilityProducts"),
	Bond("BondRisk", "Bond"),
	/**
	 * These are views, recreated by PortfolioLoader, not tables.
	 */
	Portfolio("view_pfrisk", "view_pfcontract"),
	/**
	 * Shares the Equity contract table, so a lookup by contract table treats it as Equity.
	 */
	RiskMatrix("ScenarioRisk", "Equity"),
	MarginSensitivity("View_Margin", "View_Margin_Contract"),
	/**
	 * Reads contracts from the portfolio contract view.
	 */
	MarginNotes("View_MarginNotes", "view_pfcontract");

	private final String riskTable;
	private final String contractTable;

	TableNames(String riskTable, String contractTable) {
		this.riskTable = riskTable;
		this.contractTable = contractTable;
	}

	public String getRiskTable() {
		return riskTable;
	}

	/** The risk table of the given session; all sessions share the tables of a category. */
	public String getRiskTable(Portfolio session) {
		return riskTable;
	}

	public String getContractTable() {
		return contractTable;
	}

	/**
	 * @return the tables of the given tab; tabs without tables of their own read the portfolio
	 *         views
	 */
	public static TableNames of(TabCategory category) {
		switch (category) {
		case Equity:
			return Equity;
		case Commodity:
			return Commodity;
		case Forex:
			return Forex;
		case MoneyMarket:
			return MoneyMarket;
		case StructuredProducts:
			return StructuredProducts;
		case VolatilityProducts:
			return VolatilityProducts;
		case Bond:
			return Bond;
		case MarginSensitivity:
			return MarginSensitivity;
		case MarginNotes:
			return MarginNotes;
		// Any category not listed here reads the portfolio views.
		default:
			return Portfolio;
		}
	}
}
