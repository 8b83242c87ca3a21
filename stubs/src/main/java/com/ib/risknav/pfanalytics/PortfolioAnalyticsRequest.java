// Stand-in for the host's risk-navigator payloads: com.ib.risknav.pfanalytics.PortfolioAnalyticsRequest, a request for portfolio analytics data.
package com.ib.risknav.pfanalytics;

public class PortfolioAnalyticsRequest {

	public static class Builder {

		private String portfolio;

		public Builder portfolio(String portfolio) {
			this.portfolio = portfolio;
			return this;
		}

		public PortfolioAnalyticsRequest build() {
			return new PortfolioAnalyticsRequest(portfolio);
		}
	}

	private final String portfolio;

	private PortfolioAnalyticsRequest(String portfolio) {
		this.portfolio = portfolio;
	}

	public String getPortfolio() {
		return portfolio;
	}
}
