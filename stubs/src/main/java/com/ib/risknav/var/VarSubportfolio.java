// Stand-in for the host's risk-navigator payloads: com.ib.risknav.var.VarSubportfolio, the value of one contract's positions in a VaR scenario.
package com.ib.risknav.var;

import com.ib.jolt.ref.contract.ContractID;

public class VarSubportfolio extends ScenarioValue {

	private final ContractID conid;
	private final String currency;
	private final ScenarioValue price;

	public VarSubportfolio(ContractID conid, String currency, ScenarioValue price, double baseValue, double scenValue) {
		super(baseValue, scenValue);
		this.conid = conid;
		this.currency = currency;
		this.price = price;
	}

	public ContractID getConid() {
		return conid;
	}

	public String getCurrency() {
		return currency;
	}

	public ScenarioValue getPrice() {
		return price;
	}
}
