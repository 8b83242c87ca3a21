// Stand-in for the host's price-scan aggregation library (psagg): psagg.PricescanTools, settings of an aggregation.
package psagg;

import java.util.EnumSet;
import java.util.Set;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf;
import riskenv.ia.TheoreticalPriceSet;

public class PricescanTools {

	public enum AggregationSetting {
		/** Futures are valued at their market price instead of their model price. */
		MarkToMarketFuts,
		/** The extra scans (PVU, PVD, ...) are aggregated too. */
		IncludeExtPscans,
		/** Beta weighted: the scans are taken over the moves of the manager's reference contract, a move m of it moving each position's
		 * underlying by beta x m (the underlying's beta against the reference; 1 for the reference itself or without a beta). */
		BetaWeighted;

		public static EnumSet<AggregationSetting> config(boolean markToMarketFuts, boolean includeExtPscans) {
			EnumSet<AggregationSetting> s = EnumSet.noneOf(AggregationSetting.class);
			if (markToMarketFuts) s.add(MarkToMarketFuts);
			if (includeExtPscans) s.add(IncludeExtPscans);
			return s;
		}
	}

	private static final double PERCENT = 0.01;

	/** What the values of a scan are measured from. */
	public enum RangeReference { ZERO, COST, MODEL, NOT_APPLICABLE }

	/**
	 * The summed scans of a bond portfolio valued at market: the portfolio scan, its values (all its scans) measured from the reference
	 * (ZERO and NOT_APPLICABLE: as summed; MODEL: from the value at no move; COST: from the positions' summed cost, in the base currency),
	 * scaled to money: a bond's price is quoted in percent of its face, its size in face.
	 */
	public static <P extends PositionIf> TheoreticalPriceSet getBondScaledMarkToMarketPortfolioTPS(TPSAggregation<P> aggregation,
			RangeReference reference, TPSManagerIf<P> manager, Set<AggregationSetting> settings)
			throws TPSAggregation.InvalidTPSException, TPSAggregation.MissingConversionRateException, TPSAggregation.NotOverlappingException {
		EnumSet<AggregationSetting> s = settings == null || settings.isEmpty() ? EnumSet.noneOf(AggregationSetting.class) : EnumSet.copyOf(settings);
		s.add(AggregationSetting.MarkToMarketFuts);
		TheoreticalPriceSet summed = aggregation.getPortfolioTPS(null, s);
		TheoreticalPriceSet result = new TheoreticalPriceSet(summed.undDomainType(), summed.getBasePriceType());
		result.setConid(summed.getConid());
		result.setMarkedMarketValue(summed.getMarkedMarketValue() * PERCENT);
		double shift = 0d;
		if (reference == RangeReference.MODEL) {
			shift = summed.getPriceScan().isEmpty() ? 0d : summed.getPriceScan().getMidY();
		} else if (reference == RangeReference.COST) {
			for (P p : aggregation.hierarchy().getPositions()) shift += manager.getPositionCost(p) * manager.getConversionRate(p.getConid(), manager.getBaseCurrency());
		}
		for (PriceScanIf.PriceScanType type : summed.getPriceScanTypes()) {
			PriceScan scan = summed.getPriceScan(type);
			PriceScan copy = new PriceScan(scan.size(), scan.getMidIndex(), type);
			copy.addAll(scan);
			for (int i = 0; i < copy.size(); i++) copy.setY(i, (copy.getY(i) - shift) * PERCENT);
			result.addScan(copy);
		}
		return result;
	}

	/** As above; includeExtPscans says whether the extra scans are summed too. */
	public static <P extends PositionIf> TheoreticalPriceSet getBondScaledMarkToMarketPortfolioTPS(TPSAggregation<P> aggregation,
			RangeReference reference, TPSManagerIf<P> manager, boolean includeExtPscans)
			throws TPSAggregation.InvalidTPSException, TPSAggregation.MissingConversionRateException, TPSAggregation.NotOverlappingException {
		return getBondScaledMarkToMarketPortfolioTPS(aggregation, reference, manager, AggregationSetting.config(true, includeExtPscans));
	}
}
