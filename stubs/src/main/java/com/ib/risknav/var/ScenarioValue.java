// Stand-in for the host's risk-navigator payloads: com.ib.risknav.var.ScenarioValue, a price or rate in the base case and in a scenario.
package com.ib.risknav.var;

public class ScenarioValue {

	public enum ValueType { Base, Scen, ChgAbs, ChgPrc }

	private final double baseValue;
	private final double scenValue;

	public ScenarioValue(double baseValue, double scenValue) {
		this.baseValue = baseValue;
		this.scenValue = scenValue;
	}

	public double getBaseValue() {
		return baseValue;
	}

	public double getScenValue() {
		return scenValue;
	}

	public double getChangeAbs() {
		return scenValue - baseValue;
	}

	public double getChangePerc() {
		return baseValue == 0d ? Double.NaN : 100d * (scenValue - baseValue) / baseValue;
	}

	public double getValue(ValueType type) {
		switch (type) {
		case Base: return baseValue;
		case Scen: return scenValue;
		case ChgAbs: return getChangeAbs();
		default: return getChangePerc();
		}
	}
}
