// Stand-in for the host's risk feed API: riskfeed.api.RiskMeasureValue, the main value of a risk measure.
package riskfeed.api;

public class RiskMeasureValue {

	private final double value;

	private final boolean frozen;

	public RiskMeasureValue(double value) {
		this(value, false);
	}

	/** @param frozen true when the value stems from a frozen (not live) price */
	public RiskMeasureValue(double value, boolean frozen) {
		this.value = value;
		this.frozen = frozen;
	}

	public double doubleValue() {
		return value;
	}

	public boolean isFrozen() {
		return frozen;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
