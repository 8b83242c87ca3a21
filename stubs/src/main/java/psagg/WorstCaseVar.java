// Stand-in for the host's price-scan aggregation library (psagg): psagg.WorstCaseVar, the worst value change of a portfolio over the scenarios of its price scan.
package psagg;

public class WorstCaseVar {

	private final double var;
	private final double underPrice;
	private final double underPricePercentChange;

	public WorstCaseVar(double var, double underPrice, double underPricePercentChange) {
		this.var = var;
		this.underPrice = underPrice;
		this.underPricePercentChange = underPricePercentChange;
	}

	/** The worst change of value (a loss is negative). */
	public double getVar() {
		return var;
	}

	/** The underlying price the range was taken around. */
	public double getUnderPrice() {
		return underPrice;
	}

	/** The move of the underlying, in percent, at which the worst case happens. */
	public double getUnderPricePercentChange() {
		return underPricePercentChange;
	}
}
