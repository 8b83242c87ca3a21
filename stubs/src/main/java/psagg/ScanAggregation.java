// Stand-in for the host's price-scan aggregation library (psagg): psagg.ScanAggregation, an aggregation that takes its scans from a price source.
package psagg;

import com.ib.jolt.ref.contract.ContractID;

import riskenv.ia.PriceScan;
import riskenv.ia.TheoreticalPriceSetIf;

public class ScanAggregation<P extends PositionIf> implements Aggregation<P> {

	/** Where the scans of the contracts come from. */
	public abstract static class ScanPriceSource {

		public abstract PriceScan getPriceScan(ContractID conid);

		public abstract TheoreticalPriceSetIf getTPS(ContractID conid);
	}

	private final PositionHierarchy<P> hierarchy;
	private final ScanPriceSource source;

	public ScanAggregation(PositionHierarchy<P> hierarchy, ScanPriceSource source) {
		this.hierarchy = hierarchy;
		this.source = source;
	}

	@Override
	public PositionHierarchy<P> hierarchy() {
		return hierarchy;
	}

	public ScanPriceSource getSource() {
		return source;
	}
}
