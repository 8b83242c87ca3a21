// Stand-in for the host's price-scan aggregation library (psagg): psagg.Aggregation, an aggregation over a position hierarchy.
package psagg;

import com.ib.jolt.ref.contract.ContractID;

public interface Aggregation<P extends PositionIf> {

	PositionHierarchy<P> hierarchy();

	/** Marks the summed values of an underlying's branch (and the portfolio's) as to be computed again. */
	void setDirtyBranch(ContractID underlying);
}
