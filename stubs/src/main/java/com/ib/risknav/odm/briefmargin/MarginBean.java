// Stand-in for the host's risk-navigator payloads: com.ib.risknav.odm.briefmargin.MarginBean, initial and maintenance margin in a currency.
package com.ib.risknav.odm.briefmargin;

import com.ib.jolt.ref.interest.Currency;

public class MarginBean {

	private final double initial;
	private final double maintenance;
	private final Currency currency;

	public MarginBean(double initial, double maintenance, Currency currency) {
		this.initial = initial;
		this.maintenance = maintenance;
		this.currency = currency;
	}

	public double getInitial() {
		return initial;
	}

	public double getMaintenance() {
		return maintenance;
	}

	public Currency getCurrency() {
		return currency;
	}
}
