// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.PriceVarianceRelation, the beta of a contract to its underlying.
package riskenv.ia;

public class PriceVarianceRelation {

	private final int undConid;
	private final int relatedConid;
	private final double beta;

	public PriceVarianceRelation(int undConid, int relatedConid, double beta) {
		this.undConid = undConid;
		this.relatedConid = relatedConid;
		this.beta = beta;
	}

	public int undConid() {
		return undConid;
	}

	public int relatedConid() {
		return relatedConid;
	}

	public double beta() {
		return beta;
	}
}
