// Stand-in for the host's price-scan aggregation library (psagg): psagg.ScanAggregation, an aggregation that takes its scans from a price source.
package psagg;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;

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

	@Override
	public void setDirtyBranch(ContractID underlying) {
		PortfolioHierarchyTreeNode node = hierarchy.getPrimNode(underlying);
		if (node != null) node.setDirty(true);
		hierarchy.getRoot().setDirty(true);
	}

	/** Logs the positions (and their scans) of the portfolio; scan points whose value is below threshold are left out. */
	public void dumpDebugLog(ContractID reference, boolean withPositions, boolean withScans, double threshold) {
		LogWriter.Info(this, "aggregation of", hierarchy.portfolio().getName(), "reference", reference);
		if (!withPositions) return;
		for (P p : hierarchy.getPositions()) {
			LogWriter.Info(this, "  position", p.getConid(), "size", p.getPositionSize(), "multiplier", p.getMultiplier());
			PriceScan scan = withScans && source != null ? source.getPriceScan(p.getConid()) : null;
			if (scan == null) continue;
			for (int i = 0; i < scan.size(); i++) {
				if (Math.abs(scan.getY(i)) >= threshold) LogWriter.Info(this, "    ", scan.getX(i), scan.getY(i));
			}
		}
	}
}
