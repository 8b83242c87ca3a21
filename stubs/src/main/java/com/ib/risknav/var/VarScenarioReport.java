// Stand-in for the host's risk-navigator payloads: com.ib.risknav.var.VarScenarioReport, the VaR scenario of one confidence level.
package com.ib.risknav.var;

import java.util.HashMap;
import java.util.Map;

import com.ib.jolt.ref.interest.Currency;

public class VarScenarioReport {

	private final ScenarioValue aggregatedPortfolioValue;
	private final ExpectedShortfall expectedShortfall;
	private final Map<String, ScenarioValue> rates = new HashMap<>();

	public VarScenarioReport(ScenarioValue aggregatedPortfolioValue, ExpectedShortfall expectedShortfall) {
		this.aggregatedPortfolioValue = aggregatedPortfolioValue;
		this.expectedShortfall = expectedShortfall;
	}

	public ScenarioValue getAggregatedPortfolioValue() {
		return aggregatedPortfolioValue;
	}

	public ExpectedShortfall getExpectedShortfall() {
		return expectedShortfall;
	}

	public void putRate(String currency, ScenarioValue rate) {
		rates.put(currency, rate);
	}

	/** How many units of currency one unit of base buys in the scenario (1 for the same currency or an unknown one). */
	public double getScenarioConversionRate(Currency base, String currency) {
		if (base == null || base.getCode().equals(currency)) return 1d;
		ScenarioValue b = rates.get(base.getCode());
		ScenarioValue c = rates.get(currency);
		double rb = b == null ? 1d : b.getScenValue();
		double rc = c == null ? 1d : c.getScenValue();
		return rb / rc;
	}
}
