// Stand-in for the host's risk feed API: riskfeed.api.ScenarioScalar, one value of a custom scenario and how it applies.
package riskfeed.api;

public class ScenarioScalar {

	public enum ScenarioType { DEFAULT, PERCENTAGE_OFFSET, ABSOLUTE_OFFSET, EXPLICIT_VALUE, DATE_INTERVAL, HORIZON, CLS }

	private ScenarioType type;
	private double value;
	private double untouchedValue;

	public ScenarioScalar(ScenarioType type, double value) {
		this.type = type;
		this.value = value;
		this.untouchedValue = value;
	}

	public ScenarioType getType() {
		return type;
	}

	public void setType(ScenarioType type) {
		this.type = type;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
		this.untouchedValue = value;
	}

	/** The value as it was given (made with, or set last), as the tables show and copy it. */
	public double getUntouchedValue() {
		return untouchedValue;
	}

	@Override
	public String toString() {
		return type + ":" + value;
	}
}
