package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Names of the risk database.
 */
public class RDBMS {

	/**
	 * The tables of the regular product categories: each keeps its positions in a risk table, its
	 * contracts in a contract table, and a contract view joins the two.
	 */
	public enum RegularTableNames {
		/**
		 * Declaration order fixes the order of values() and the ordinals of the categories.
		 */
		Equity(TableNames.Equity, TabCategory.Equity),
		Forex(TableNames.Forex, TabCategory.Forex),
		Commodity(TableNames.Commodity, TabCategory.Commodity),
		MoneyMarket(TableNames.MoneyMarket, TabCategory.MoneyMarket),
		StructuredProducts(TableNames.StructuredProducts, TabCategory.StructuredProducts),
		VolatilityProducts(TableNames.VolatilityProducts, TabCategory.VolatilityProducts);

		private final TableNames tables;
		private final TabCategory category;

		RegularTableNames(TableNames tables, TabCategory category) {
			this.tables = tables;
			this.category = category;
		}

		public String getRiskTable() {
			return tables.getRiskTable();
		}

		public String getContractTable() {
			return tables.getContractTable();
		}

		public String getContractView() {
			// The view name comes from the contract table name, so a contract table named T gives
			// the view View_TContract.
			return "View_" + getContractTable() + "Contract";
		}

		public TabCategory getTabCategory() {
			return category;
		}

		/**
		 * @return the categories whose contracts leave this category's contract view: equity
		 *         positions transformed into volatility products are shown there only
		 */
		public RegularTableNames[] getRelatedTableNamesToExcludeInView() {
			// Only Equity excludes anything. Every other category gets an empty array, never null,
			// and each call builds a new array.
			return this == Equity ? new RegularTableNames[] { VolatilityProducts } : new RegularTableNames[0];
		}
	}
}
