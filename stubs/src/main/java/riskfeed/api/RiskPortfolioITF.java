// Stand-in for the host's risk feed API: riskfeed.api.RiskPortfolioITF, a portfolio the feed serves.
package riskfeed.api;

public interface RiskPortfolioITF extends ExtendedAttributes {

	String getPortfolioName();
}
