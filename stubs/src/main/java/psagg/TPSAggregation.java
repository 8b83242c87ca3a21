// Stand-in for the host's price-scan aggregation library (psagg): psagg.TPSAggregation, sums the price scans of the positions of a hierarchy into portfolio scans.
// Each position adds scan(x) * size * multiplier, times its conversion rate to the base currency in the whole portfolio's sum (an
// underlying's sum, and its worst case, stay in its own currency, as the program's VaR and axis labels take them); scans must share their x.
package psagg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSetIf;

public class TPSAggregation<P extends PositionIf> implements Aggregation<P> {

	public static class InvalidTPSException extends Exception {
		private static final long serialVersionUID = 1L;

		public InvalidTPSException(String message) {
			super(message);
		}
	}

	public static class MissingConversionRateException extends Exception {
		private static final long serialVersionUID = 1L;

		public MissingConversionRateException(String message) {
			super(message);
		}
	}

	public static class NotOverlappingException extends Exception {
		private static final long serialVersionUID = 1L;

		public NotOverlappingException(String message) {
			super(message);
		}
	}

	private final PositionHierarchy<P> hierarchy;
	private final TPSManagerIf<P> manager;
	private final ContractSourceIf source;
	private final Map<ContractID, TheoreticalPriceSet> cache = new HashMap<>();
	/** The sets summed with the extra scans (IncludeExtPscans), kept apart: the worst cases ask the plain ones first. */
	private final Map<ContractID, TheoreticalPriceSet> extCache = new HashMap<>();

	public TPSAggregation(PositionHierarchy<P> hierarchy, TPSManagerIf<P> manager, ContractSourceIf source) {
		this.hierarchy = hierarchy;
		this.manager = manager;
		this.source = source;
	}

	@Override
	public PositionHierarchy<P> hierarchy() {
		return hierarchy;
	}

	public ContractSourceIf getPscanEnvironment() {
		return source;
	}

	public synchronized void setDirtyBranch() {
		cache.clear();
		extCache.clear();
		hierarchy.getRoot().setDirty(true);
	}

	public synchronized void setDirtyBranch(ContractID underlying) {
		cache.remove(underlying);
		cache.remove(ContractID.INVALID_CONID);
		extCache.remove(underlying);
		extCache.remove(ContractID.INVALID_CONID);
		PortfolioHierarchyTreeNode node = hierarchy.getPrimNode(underlying);
		if (node != null) node.setDirty(true);
	}

	/** Logs the positions of the portfolio and the summed scan of each underlying's node. */
	public void dumpDebugLog(ContractID reference) {
		LogWriter.Info(this, "aggregation of", hierarchy.portfolio().getName(), "reference", reference);
		for (PortfolioHierarchyTreeNode n : hierarchy.getRoot().getChildren()) {
			LogWriter.Info(this, "  underlying", n.getConid(), n.getAllPositions().size(), "positions");
			for (PositionIf p : n.getAllPositions()) LogWriter.Info(this, "    position", p.getConid(), "size", p.getPositionSize());
			try {
				LogWriter.Info(this, "    scan", getPortfolioTPS(n.getConid(), null).getPriceScan());
			} catch (Exception e) {
				LogWriter.Info(this, "    no scan:", e.getMessage());
			}
		}
	}

	/** The summed scans of the whole portfolio (underlying null) or of one underlying's node. */
	public synchronized TheoreticalPriceSet getPortfolioTPS(ContractID underlying, Set<PricescanTools.AggregationSetting> settings)
			throws InvalidTPSException, MissingConversionRateException, NotOverlappingException {
		ContractID key = underlying == null ? ContractID.INVALID_CONID : underlying;
		boolean betaWeighted = settings != null && settings.contains(PricescanTools.AggregationSetting.BetaWeighted); // not kept: the betas may change
		Map<ContractID, TheoreticalPriceSet> kept = settings != null && settings.contains(PricescanTools.AggregationSetting.IncludeExtPscans) ? extCache : cache;
		TheoreticalPriceSet cached = betaWeighted ? null : kept.get(key);
		if (cached != null) return cached;
		List<PositionIf> positions = underlying == null ? hierarchy.getRoot().getAllPositions() : nodePositions(underlying);
		TheoreticalPriceSet tps = aggregate(key, positions, settings);
		if (!betaWeighted) kept.put(key, tps);
		return tps;
	}

	/** An underlying's scans over its price (the program percentizes them around it). */
	public TheoreticalPriceSet getSubPortfolioTPS(ContractID underlying, Set<PricescanTools.AggregationSetting> settings)
			throws InvalidTPSException, MissingConversionRateException, NotOverlappingException {
		return getPortfolioTPS(underlying, settings).overUnderlyingPrice();
	}

	/** The worst change of value of a node over its scan, the scan taken around price. */
	public WorstCaseVar getWorstCaseVar(PortfolioHierarchyTreeNode node, double beta, double price) {
		try {
			TheoreticalPriceSet tps = getPortfolioTPS(node == null || node == hierarchy.getRoot() ? null : node.getConid(), null);
			return worstCase(tps.getPriceScan(), price);
		} catch (Exception e) {
			return new WorstCaseVar(Double.NaN, price, Double.NaN);
		}
	}

	public WorstCaseVar getWorstCaseVar(PortfolioHierarchyTreeNode node, Double beta, Double price) {
		return getWorstCaseVar(node, beta == null ? 1d : beta.doubleValue(), price == null ? Double.NaN : price.doubleValue());
	}

	/**
	 * The worst change of value of the reference contract's own positions (the whole portfolio's for none) over its moves that
	 * lie within its confidence (a move in the unit of the scan's x; every move where the source gives none), taken around price.
	 */
	public WorstCaseVar getWorstCaseVar(ContractID reference, double price, ConfidenceSourceIf confidence) {
		double limit = confidence == null ? Double.NaN
				: reference == null || ContractID.INVALID_CONID.equals(reference) ? confidence.getReferenceConfidence() : confidence.getConfidence(reference);
		try {
			return worstCase(getPortfolioTPS(reference == null || !reference.isValid() ? null : reference, null).getPriceScan(), price, limit);
		} catch (Exception e) {
			return new WorstCaseVar(Double.NaN, price, Double.NaN);
		}
	}

	/** The VaR of the portfolio with the underlyings' worst cases taken as perfectly correlated (their sum). */
	public CorrVar getPerfectCorVar(double refPrice, ContractID refConid) {
		double sum = 0d;
		for (PortfolioHierarchyTreeNode n : hierarchy.getRoot().getChildren()) {
			double v = nodeVar(n, refPrice);
			if (!Double.isNaN(v)) sum += v;
		}
		return new CorrVar(sum, refPrice);
	}

	/** As above; a reference without a known price (null) is taken at NaN, as getWorstCaseVar does. */
	public CorrVar getPerfectCorVar(Double refPrice, ContractID refConid) {
		return getPerfectCorVar(refPrice == null ? Double.NaN : refPrice.doubleValue(), refConid);
	}

	/** The VaR of the portfolio with each underlying's worst case weighted by its correlation to the reference. */
	public CorrVar getLeastSqareVar(Object key, ContractID refConid) {
		List<PortfolioHierarchyTreeNode> nodes = hierarchy.getRoot().getChildren();
		double[] v = new double[nodes.size()];
		double[] c = new double[nodes.size()];
		for (int i = 0; i < v.length; i++) {
			double w = nodeVar(nodes.get(i), Double.NaN);
			v[i] = Double.isNaN(w) ? 0d : w;
			ContractParameterIf cp = source == null ? null : source.getContractParam(nodes.get(i).getConid());
			c[i] = cp == null || nodes.get(i).getConid().equals(refConid) ? 1d : cp.getCorrelation();
		}
		double[][] rho = new double[v.length][v.length];
		for (int i = 0; i < v.length; i++) {
			for (int j = 0; j < v.length; j++) rho[i][j] = i == j ? 1d : c[i] * c[j];
		}
		return new CorrVar(CorrVar.combine(v, rho), Double.NaN);
	}

	/** An underlying's worst case in the base currency. */
	private double nodeVar(PortfolioHierarchyTreeNode node, double price) {
		try {
			return getWorstCaseVar(node, 1d, price).getVar() * rate(node.getConid());
		} catch (MissingConversionRateException e) {
			return Double.NaN;
		}
	}

	private List<PositionIf> nodePositions(ContractID underlying) {
		PortfolioHierarchyTreeNode node = hierarchy.getPrimNode(underlying);
		return node == null ? new ArrayList<>() : node.getAllPositions();
	}

	@SuppressWarnings("unchecked")
	private TheoreticalPriceSet aggregate(ContractID key, List<PositionIf> positions, Set<PricescanTools.AggregationSetting> settings)
			throws InvalidTPSException, MissingConversionRateException, NotOverlappingException {
		TheoreticalPriceSet result = new TheoreticalPriceSet(TheoreticalPriceSet.UnderDomainType.PercentageChange, TheoreticalPriceSet.BasePriceType.Close);
		result.setConid(key);
		if (key.isValid()) result.setUnderlyingConid(key);
		boolean ext = settings != null && settings.contains(PricescanTools.AggregationSetting.IncludeExtPscans);
		boolean betaWeighted = settings != null && settings.contains(PricescanTools.AggregationSetting.BetaWeighted);
		for (PriceScanIf.PriceScanType type : PriceScanIf.PriceScanType.values()) {
			if (type != PriceScanIf.PriceScanType.PS_TYPE_PS && !ext) continue;
			PriceScan sum = null;
			double markValue = 0d;
			for (PositionIf p : positions) {
				TheoreticalPriceSetIf tps = source == null ? null : source.getPriceScanHandle(p.getConid(), manager.getPortfolioName(), manager.isDynamic());
				if (tps == null) {
					if (type == PriceScanIf.PriceScanType.PS_TYPE_PS) throw new InvalidTPSException("no price scan for " + p.getConid());
					continue;
				}
				if (!tps.hasValidScan(type)) continue;
				double rate = key.isValid() ? 1d : rate(p.getConid());
				double factor = p.getPositionSizeDouble() * p.getMultiplier() * rate;
				PriceScanIf scan = betaWeighted ? overReference(tps.getPriceScan(type), beta(p.getConid()), type) : tps.getPriceScan(type);
				if (sum == null) {
					sum = new PriceScan(scan.size(), -1, type);
					for (int i = 0; i < scan.size(); i++) sum.add(scan.getX(i), 0d);
				}
				if (scan.size() != sum.size()) throw new NotOverlappingException("scans of different ranges for " + p.getConid());
				for (int i = 0; i < scan.size(); i++) {
					if (scan.getX(i) != sum.getX(i)) throw new NotOverlappingException("scans of different ranges for " + p.getConid());
					sum.setY(i, sum.getY(i) + scan.getY(i) * factor);
				}
				if (type == PriceScanIf.PriceScanType.PS_TYPE_PS) markValue += tps.getMarkedMarketValue() * factor;
				// The scans of one underlying's node are taken around that underlying's price.
				if (key.isValid() && key.equals(tps.getUnderlyingConid())) result.setUnderlyingMidPrice(tps.getUnderlyingMidPrice());
				// Beta weighted, the moves are the reference contract's: its price (from the scans of a position on it) is their base.
				if (betaWeighted && !key.isValid() && tps.getUnderlyingConid() != null && tps.getUnderlyingConid().equals(manager.getReferenceContractID()))
					result.setUnderlyingMidPrice(tps.getUnderlyingMidPrice());
			}
			if (sum != null && betaWeighted) sum = withoutNaN(sum); // the reference's moves that every position's scan reaches
			if (sum != null) {
				sum.setMidIndex(indexOfZero(sum));
				result.addScan(sum);
				if (type == PriceScanIf.PriceScanType.PS_TYPE_PS) result.setMarkedMarketValue(markValue);
			}
		}
		return result;
	}

	private double rate(ContractID conid) throws MissingConversionRateException {
		ContractParameterIf cp = source == null ? null : source.getContractParam(conid);
		Currency ccy = cp == null ? null : cp.getCurrency();
		if (ccy == null || ccy.equals(manager.getBaseCurrency())) return 1d;
		double rate = manager.getConversionRate(conid, manager.getBaseCurrency());
		if (Double.isNaN(rate) || rate <= 0d) throw new MissingConversionRateException("no rate for " + ccy);
		return rate;
	}

	/** The beta of the contract's underlying against the manager's reference contract: 1 for the reference itself or without a beta. */
	private double beta(ContractID conid) {
		ContractID reference = manager.getReferenceContractID();
		ContractParameterIf cp = source == null ? null : source.getContractParam(conid);
		ContractParameterIf u = cp == null || cp.getGenericUltimateUnderlying() == null ? cp : cp.getGenericUltimateUnderlying();
		double beta = u == null || reference == null || !reference.isValid() || reference.equals(u.getConid()) ? 1d : u.getBeta(reference);
		return Double.isNaN(beta) ? 1d : beta;
	}

	/** The scan at the same moves of the reference: at a move m the scan's value at beta x m, NaN where its moves end. */
	private static PriceScan overReference(PriceScanIf scan, double beta, PriceScanIf.PriceScanType type) {
		PriceScan result = new PriceScan(scan.size(), -1, type);
		for (int i = 0; i < scan.size(); i++) {
			double x = scan.getX(i) * beta;
			boolean inside = x >= Math.min(scan.getX(0), scan.getX(scan.size() - 1)) - 1e-9 && x <= Math.max(scan.getX(0), scan.getX(scan.size() - 1)) + 1e-9;
			result.add(scan.getX(i), inside ? PriceScan.eval(scan, x) : Double.NaN);
		}
		return result;
	}

	private static PriceScan withoutNaN(PriceScan scan) {
		PriceScan result = new PriceScan(scan.size(), -1, scan.getType());
		for (int i = 0; i < scan.size(); i++) if (!Double.isNaN(scan.getY(i))) result.add(scan.getX(i), scan.getY(i));
		return result;
	}

	private static int indexOfZero(PriceScan scan) {
		int best = 0;
		for (int i = 1; i < scan.size(); i++) {
			if (Math.abs(scan.getX(i)) < Math.abs(scan.getX(best))) best = i;
		}
		return best;
	}

	/** The lowest value of the scan relative to its value at no move. */
	static WorstCaseVar worstCase(PriceScan scan, double price) {
		return worstCase(scan, price, Double.NaN);
	}

	/** As above, over the points whose move is at most limit either way (all points when limit is NaN). */
	static WorstCaseVar worstCase(PriceScan scan, double price, double limit) {
		if (scan == null || scan.isEmpty()) return new WorstCaseVar(Double.NaN, price, Double.NaN);
		double base = scan.getMidY();
		int worst = -1;
		for (int i = 0; i < scan.size(); i++) {
			if (!Double.isNaN(limit) && Math.abs(scan.getX(i)) > Math.abs(limit)) continue;
			if (worst < 0 || scan.getY(i) < scan.getY(worst)) worst = i;
		}
		if (worst < 0) return new WorstCaseVar(Double.NaN, price, Double.NaN);
		return new WorstCaseVar(scan.getY(worst) - base, price, scan.getX(worst));
	}
}
