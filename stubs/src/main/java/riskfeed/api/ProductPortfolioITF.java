// Stand-in for the host's risk feed API: riskfeed.api.ProductPortfolioITF, the part of a portfolio that holds one product category.
package riskfeed.api;

public interface ProductPortfolioITF {

	enum ProductCategory { Equity, Bond, Commodity, Forex, MoneyMarket, Volatility }

	ProductCategory getProductCategory();

	String getPortfolioName();

	RiskPortfolioITF getParentPortfolio();
}
