// Stand-in for the host's risk-navigator payloads: com.ib.risknav.odm.briefmargin.PriceScanScenario, the values of one contract over the price moves of one margin scenario.
package com.ib.risknav.odm.briefmargin;

public class PriceScanScenario {

	private final double[] values;

	public PriceScanScenario(double[] values) {
		this.values = values.clone();
	}

	public int size() {
		return values.length;
	}

	public double asDouble(int index) {
		return values[index];
	}

	public Double get(int index) {
		return values[index];
	}
}
