// Stand-in for the host's risk-navigator payloads: com.ib.risknav.odm.briefmargin.MarginBean, initial and maintenance margin in a currency.
package com.ib.risknav.odm.briefmargin;

public class MarginBean {

	private final double initial;
	private final double maintenance;
	private final String currency;

	public MarginBean(double initial, double maintenance, String currency) {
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

	public String getCurrency() {
		return currency;
	}
}
