// Stand-in for the host's price-scan aggregation library (psagg): psagg.CorrVar, a VaR that combines the worst cases of the underlyings by their correlation.
package psagg;

public class CorrVar {

	private final double var;
	private final double refPrice;

	public CorrVar(double var, double refPrice) {
		this.var = var;
		this.refPrice = refPrice;
	}

	public double getVar() {
		return var;
	}

	public double getRefPrice() {
		return refPrice;
	}

	/** sqrt(sum_i sum_j v_i v_j rho_ij), the worst cases v taken as losses; rho[i][j] the correlations. */
	public static double combine(double[] v, double[][] rho) {
		double s = 0d;
		for (int i = 0; i < v.length; i++) {
			for (int j = 0; j < v.length; j++) s += v[i] * v[j] * rho[i][j];
		}
		return -Math.sqrt(Math.max(s, 0d));
	}
}
