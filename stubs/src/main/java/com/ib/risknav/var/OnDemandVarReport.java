// Stand-in for the host's risk-navigator payloads: com.ib.risknav.var.OnDemandVarReport, the answer to an on-demand VaR request.
package com.ib.risknav.var;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;

public class OnDemandVarReport {

	private final VarRequestParams params;
	private final VarRequestParams.CalcMode serverCalcMode;
	private final Map<BigDecimal, VarScenarioReport> scenarios = new HashMap<>();
	private final Map<BigDecimal, List<VarSubportfolio>> subportfolios = new HashMap<>();
	private final Map<ContractID, ScenarioValue> prices = new HashMap<>();
	private final Map<Currency, ScenarioValue> rates = new HashMap<>();
	private final List<Integer> failedConids = new ArrayList<>();
	private ExpectedShortfall expectedShortfall;
	private Date timeStamp = new Date();

	public OnDemandVarReport(VarRequestParams params, VarRequestParams.CalcMode serverCalcMode) {
		this.params = params;
		this.serverCalcMode = serverCalcMode;
	}

	public VarRequestParams getParams() {
		return params;
	}

	public VarRequestParams.CalcMode getServerCalcMode() {
		return serverCalcMode;
	}

	public void putScenario(BigDecimal scenarioId, VarScenarioReport scenario, List<VarSubportfolio> parts) {
		scenarios.put(scenarioId, scenario);
		subportfolios.put(scenarioId, new ArrayList<>(parts));
	}

	public List<BigDecimal> getScenarioIdList() {
		List<BigDecimal> ids = new ArrayList<>(scenarios.keySet());
		Collections.sort(ids);
		return ids;
	}

	public VarScenarioReport getVarScenario(BigDecimal scenarioId) {
		return scenarios.get(scenarioId);
	}

	public List<VarSubportfolio> getSubportfolioList(BigDecimal scenarioId) {
		return subportfolios.get(scenarioId);
	}

	public void putPrice(ContractID conid, ScenarioValue price) {
		prices.put(conid, price);
	}

	public ScenarioValue getPrice(ContractID conid) {
		return prices.get(conid);
	}

	public void putExchangeRate(Currency currency, ScenarioValue rate) {
		rates.put(currency, rate);
	}

	public ScenarioValue getExchangeRate(Currency currency) {
		return rates.get(currency);
	}

	public void setExpectedShortfall(ExpectedShortfall expectedShortfall) {
		this.expectedShortfall = expectedShortfall;
	}

	public ExpectedShortfall getExpectedShortfall() {
		return expectedShortfall;
	}

	public void addFailedConid(ContractID conid) {
		failedConids.add(conid.getConid());
	}

	public boolean hasFailedConids() {
		return !failedConids.isEmpty();
	}

	/** The ids of the contracts the server could not value. */
	public List<Integer> getFailedConids() {
		return failedConids;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long millis) {
		this.timeStamp = new Date(millis);
	}
}
