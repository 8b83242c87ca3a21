// Stand-in for the host's risk-navigator payloads: com.ib.risknav.var.VarRequestParams, an on-demand VaR request.
package com.ib.risknav.var;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

import com.ib.jolt.ref.interest.Currency;

import riskenv.IaAdapterIf.VarScenarioType;

public class VarRequestParams {

	/** How the server computed the report: precalculated or on request. */
	public enum CalcMode { Unknown, PreCalc, OnDemand }

	private static final AtomicInteger IDS = new AtomicInteger();

	private final int id = IDS.incrementAndGet();
	private final VarScenarioType scenarioType;
	private final Integer horizon;
	private final Currency baseCurrency;
	private final String clearingName;
	private final CalcMode calcMode;
	private final BigDecimal[] varPcts;

	public VarRequestParams(VarScenarioType scenarioType, Integer horizon, Currency baseCurrency, String clearingName, BigDecimal[] varPcts) {
		this(scenarioType, horizon, baseCurrency, clearingName, CalcMode.Unknown, varPcts);
	}

	public VarRequestParams(VarScenarioType scenarioType, Integer horizon, Currency baseCurrency, String clearingName, CalcMode calcMode, BigDecimal[] varPcts) {
		this.scenarioType = scenarioType;
		this.horizon = horizon;
		this.baseCurrency = baseCurrency;
		this.clearingName = clearingName;
		this.calcMode = calcMode;
		this.varPcts = varPcts;
	}

	public int getId() {
		return id;
	}

	public VarScenarioType getScenarioType() {
		return scenarioType;
	}

	public Integer getHorizon() {
		return horizon;
	}

	public Currency getBaseCurrency() {
		return baseCurrency;
	}

	public String getClearingName() {
		return clearingName;
	}

	public CalcMode getCalcMode() {
		return calcMode;
	}

	public BigDecimal[] getVarPcts() {
		return varPcts;
	}

	public String getVarScenarioDescription() {
		return scenarioType + ", " + horizon + "d, " + (varPcts == null || varPcts.length == 0 ? "" : varPcts[0] + "%");
	}
}
