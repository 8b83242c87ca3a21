// Stand-in for the host's risk feed API: riskfeed.api.RiskMeasureValue, the main value of a risk measure.
package riskfeed.api;

public class RiskMeasureValue {

	private final double value;

	public RiskMeasureValue(double value) {
		this.value = value;
	}

	public double doubleValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
