/*
 * Builds VolCoord2 theoretical price sets by pairing a reference contract's price scan with an
 * aggregated profit scan for a portfolio or subportfolio. Each nonempty position's scan is scaled
 * by size and multiplier and offset by its mark value. getSubportfolioPriceScan sums these per
 * subportfolio, and getPortfolioPriceScan sums each root underlying's result after currency
 * conversion. getMergedTPS walks outward from the reference scan's mid index, taking reference
 * prices as x and aggregate values as y, to form up and down scans plus put subsets at 10% steps.
 * The scan source is pluggable; the default reads each registered contract's own set.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Holder.SimpleHolder;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.Messages;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import psagg.PositionHierarchy;
import psagg.PositionIf;
import psagg.PricescanTools.RangeReference;
import psagg.TPSManagerIf;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.BasePriceType;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

import riskfeed.api.ContractParameterDescriptors.RelatedContractType;

import static riskenv.ia.PriceScanIf.isEmpty;

public enum VolCoord2TPSAggregationTools {
	;	// static members only

	/**
	 * Passes the invalid conid, so a percentage domain looks up its reference contract in the
	 * hierarchy.
	 */
	public static <P extends PositionIf> TheoreticalPriceSet getPortfolioTPS(PositionHierarchy<P> phf, TPSManagerIf<P> tpsmi,
			Function<ContractID, PriceScan> psfn, RangeReference rangeRef, UnderDomainType domainType) {
		return getPortfolioTPS(ContractID.INVALID_CONID, phf, tpsmi, psfn, rangeRef, domainType);
	}

	public static <P extends PositionIf> TheoreticalPriceSet getPortfolioTPS(ContractID conid, PositionHierarchy<P> phf,
			TPSManagerIf<P> tpsmi, RangeReference rangeRef, UnderDomainType domainType) {
		Function<ContractID, PriceScan> psfn = createClsPriceScanSource();
		return getPortfolioTPS(conid, phf, tpsmi, psfn, rangeRef, domainType);
	}

	public static <P extends PositionIf> TheoreticalPriceSet getPortfolioTPS(ContractID conid, PositionHierarchy<P> phf,
			TPSManagerIf<P> tpsmi, Function<ContractID, PriceScan> psfn, RangeReference rangeRef, UnderDomainType domainType) {
		PriceScan prs;

		// The reference is chosen in this order: a valid conid; otherwise, for a percentage
		// domain, a priced ultimate underlying; then a resolved unresolved underlying; then any
		// priced contract in the hierarchy.
		if (ContractID.isValidConId(conid))
			prs = psfn.apply(conid);

		else if (domainType == UnderDomainType.PercentageChange) {
			conid = getRefConid(phf.getUltimateUnderConids().stream(), true);

			if (conid == ContractID.INVALID_CONID) {
				TpsContract rc = phf.getUltimateUnderConids().stream()
						.map(TpsRegistry::find)
						.filter(Objects::nonNull)
						.findAny()
						.orElse(null);

				if (rc != null && rc.isUnresolved()) {
					rc = Messages.instance().resolve(rc.getConid(), null);
					if (rc != null)
						conid = rc.getConid();
				}
				if (conid == ContractID.INVALID_CONID)
					conid = getRefConid(phf.getAllHierachyConids().stream(), false);
			}

			prs = psfn.apply(conid);
		}
		else
			prs = psfn.apply(conid);

		// Without a reference scan there is no x axis, so the set is invalid.
		if (prs == null)
			return TheoreticalPriceSet.INVALID_TPS(ContractID.INVALID_CONID);

		PriceScan prsTotal = getPortfolioPriceScan(phf, tpsmi, psfn, rangeRef);

		// The merged set carries the invalid conid whichever reference was chosen.
		return getMergedTPS(ContractID.INVALID_CONID, domainType, prs, prsTotal);
	}

	/**
	 * Unregistered IDs are dropped. With requireStatistical, a StatisticalVariate is swapped for
	 * its alternative before the priced test. The result is any priced match, or INVALID_CONID if
	 * there is none.
	 */
	private static ContractID getRefConid(Stream<ContractID> l, boolean requireStatistical) {
		Stream<TpsContract> rcStream = l.map(TpsRegistry::find).filter(Objects::nonNull);

		if (requireStatistical)
			rcStream = rcStream.map(rc -> (rc.getRelatedContractType() == RelatedContractType.StatisticalVariate) ? rc.getAlternative() : rc);

		return rcStream.filter(TpsContract::isPriced)
				.map(TpsContract::getConid)
				.findAny()
				.orElse(ContractID.INVALID_CONID);
	}
	
	/**
	 * The subportfolio's own conid is the reference. If its scan is missing and the contract is
	 * unresolved, it is resolved and the lookup retried, and the resolved conid then labels the
	 * result. The aggregate is still gathered under the original conid.
	 */
	public static <P extends PositionIf> TheoreticalPriceSet getSubportfolioTPS(ContractID conid, PositionHierarchy<P> phf, TPSManagerIf<P> tpsmi, Function<ContractID, PriceScan> psfn, RangeReference rangeRef, UnderDomainType domainType) {
		ContractID refConid = conid;
		PriceScan ps = psfn.apply(conid);

		if (ps == null) {
			TpsContract rc = TpsRegistry.find(conid);

			if (rc != null && rc.isUnresolved()) {
				rc = Messages.instance().resolve(conid, null);
				if (rc != null)
					refConid = rc.getConid();
				ps = (rc == null) ? null : psfn.apply(refConid);
			}
			if (ps == null)
				return TheoreticalPriceSet.INVALID_TPS(conid);
		}
		PriceScan psTotal = getSubportfolioPriceScan(conid, phf, tpsmi, psfn, rangeRef);

		return getMergedTPS(refConid, domainType, ps, psTotal);
	}

	/**
	 * Both scans must be nonempty and equally long, because index i of the reference gives x and
	 * index i of the total gives y. Example: size 5 with mid index 2 gives up points from 2,1,0
	 * and down points from 2,3,4; the mid point goes into neither put scan.
	 */
	private static TheoreticalPriceSet getMergedTPS(ContractID conid, UnderDomainType domainType, PriceScan prsPutNegative, PriceScan prsTotal) {
		PriceScan pvu;

		if (isEmpty(prsTotal) || isEmpty(prsPutNegative))
			return TheoreticalPriceSet.INVALID_TPS(conid);
		if (prsPutNegative.size() == prsTotal.size())
			pvu = new PriceScan(prsPutNegative.size(), -1, PriceScanType.PS_TYPE_PRICE_GRID_UP);
		else
			return TheoreticalPriceSet.INVALID_TPS(conid);

		PriceScan pvd = new PriceScan(prsPutNegative.size(), -1, PriceScanType.PS_TYPE_PRICE_GRID_DOWN);
		PriceScan pvuPuts = new PriceScan(prsPutNegative.size(), -1, PriceScanType.PS_TYPE_PVU);
		PriceScan pvdPuts = new PriceScan(prsPutNegative.size(), -1, PriceScanType.PS_TYPE_PVD);
		double atmY = prsPutNegative.getMidY();
		int atmIndex = prsPutNegative.getMidIndex();

		pvu.setMidIndex(0);
		for (int i = atmIndex; i > -1; i--)
			addPoints(domainType, prsPutNegative, prsTotal, atmY, i, pvu, (i != atmIndex) ? pvuPuts : null);

		pvd.setMidIndex(0);
		for (int i = atmIndex; i < prsPutNegative.size(); i++)
			addPoints(domainType, prsPutNegative, prsTotal, atmY, i, pvd, (i != atmIndex) ? pvdPuts : null);
		
		TheoreticalPriceSet tps = new TheoreticalPriceSet(domainType, BasePriceType.VolCoord2);

		tps.addScan(pvu);
		tps.addScan(pvd);
		tps.addScan(pvuPuts);
		tps.addScan(pvdPuts);
		return tps;
	}

	/**
	 * Price scan source reading the theoretical price set of each registered contract.
	 * @return PriceScan data
	 */
	private static Function<ContractID,PriceScan> createClsPriceScanSource() {
		// Yields null for an unregistered contract or one without a set, and callers treat that as
		// a missing scan.
		return conid -> {
				TpsContract rc = TpsRegistry.find(conid);
				TheoreticalPriceSet tps = (rc == null) ? null : rc.getTheoreticalPriceSet();
				PriceScan ps = (tps == null) ? null : tps.getPriceScan();
				
				return ps;
			};
	}
	
	/**
	 * x is the reference scan's y at the index, re-expressed for the domain; y is the total at the
	 * same index. The point is copied to the put scan only when one is passed.
	 */
	private static void addPoints(UnderDomainType domainType, PriceScan prsPutMinusOne, PriceScan prsTotal, double atmY, int index, PriceScan newPs, PriceScan newPutPs) {
		double x = getRefX(atmY, prsPutMinusOne.getY(index), domainType);
		double y = prsTotal.getY(index);

		newPs.add(x, y);

		if (newPutPs == null)
			return;
		
		// Keeps points whose x lies a multiple of 0.1 from 1. For example, 1.1 gives round(100) %
		// 100 = 0 and is kept, while 1.05 gives 50 and is dropped.
		double pct = Math.round((prsPutMinusOne.getX(index) - 1) * 1000) % 100.0;	// rounded per mille
		
		if (pct == 0)
			newPutPs.add(x, y);	// 10% interval
	}
	
	private static double getRefX(double refY, double y, UnderDomainType domainType) {
		switch (domainType) {
		case AbsolutePrice:
			return y;
		case PercentageChange:
			// Percent change from the mid value: refY 50 and y 55 give 10. A zero mid gives NaN.
			return (refY != 0) ? (100 * ((y - refY) / refY)) : Double.NaN;
		default:
			return y;
		}
	}
	
	/**
	 * Starts from an empty holder and adds the converted scan of each generic underlying root
	 * visited; a root that yields null is skipped.
	 */
	private static <P extends PositionIf> PriceScan getPortfolioPriceScan(PositionHierarchy<P> hf, TPSManagerIf<P> mgr, Function<ContractID, PriceScan> psfn, RangeReference rangeRef) {
		SimpleHolder<PriceScan> holder = new SimpleHolder<>();

		hf.visitGenericUnderlyingConids(rootConid -> {
			PriceScan ps = getConvertedSubportfolioPriceScan(rootConid, hf, mgr, psfn, rangeRef);

			if (ps != null)
				holder.set(addPscan(holder.get(), ps));
		});
		return holder.get();
	}

	private static <P extends PositionIf> PriceScan getConvertedSubportfolioPriceScan(ContractID conid, PositionHierarchy<P> hf, TPSManagerIf<P> tpsmi, Function<ContractID, PriceScan> psfn, RangeReference rangeRef) {
		// Converts to the manager's base currency. A rate of exactly 1 leaves the scan as is, a
		// NaN rate yields an empty scan, and any other rate is applied with PriceScan.scale.
		final double conversionRate = tpsmi.getConversionRate(conid, tpsmi.getBaseCurrency());
		PriceScan ps = getSubportfolioPriceScan(conid, hf, tpsmi, psfn, rangeRef);

		if (ps != null && conversionRate != 1) {
			if (Double.isNaN(conversionRate))
				return new PriceScan();
			PriceScan.scale(conversionRate, ps);
		}

		return ps;
	}
	
	private static <P extends PositionIf> PriceScan getSubportfolioPriceScan(ContractID conid, PositionHierarchy<P> hf, TPSManagerIf<P> mgr, Function<ContractID, PriceScan> psfn, RangeReference rangeRef) {
		SimpleHolder<PriceScan> holder = new SimpleHolder<>();

		// Skips empty positions and folds each remaining position's scan into the holder with
		// addPscan.
		hf.visitSubportfolioPositions(conid, pos -> {
			if (!pos.isNonEmptyPosition())
				return;

			PriceScan ps = getPositionPscan(pos, mgr, psfn, rangeRef);

			if (ps != null)
				holder.set(addPscan(holder.get(), ps));
		});
		return holder.get();
	}
	
	/**
	 * Adds newPs into ps in place. The x grids must match point for point; a mismatch logs a
	 * warning and returns an empty scan. A newPs shorter than ps counts as a mismatch.
	 */
	private static PriceScan addPscan(PriceScan ps, PriceScan newPs) {
		// The first nonempty scan becomes the accumulator and is changed by later additions.
		if (isEmpty(ps))
			return newPs;
		if (isEmpty(newPs))
			return ps;
		
		// Only ps's length is walked, so extra trailing points in a longer newPs are ignored.
		for (int i = 0; i < ps.size(); i++) {
			if (i >= newPs.size() || ps.getX(i) != newPs.getX(i)) {
				LogWriter.Warn(VolCoord2TPSAggregationTools.class, "Invalid VC2 curves!", ps, newPs);
				// The empty result drops the sum so far, and the next addition restarts from its
				// scan.
				return new PriceScan();
			}
			ps.setY(i, ps.getY(i) + newPs.getY(i));
		}
		return ps;
	}
	
	private static <P extends PositionIf> PriceScan getPositionPscan(P pos, TPSManagerIf<P> mgr, Function<ContractID, PriceScan> psfn, RangeReference rangeRef) {
		PriceScan prs = psfn.apply(pos.getConid());

		if (isEmpty(prs))
			return new PriceScan();

		prs = prs.clone();
		final boolean valueless = !pos.getAssetType().hasValue();

		// A position without value is shifted so its mid point is 0, and no mark value is
		// subtracted.
		if (valueless)
			prs.addToY(-1 * prs.getMidY());

		double posSize = pos.getPositionSizeDouble();

		// WAR uses the size alone; otherwise 10 units with multiplier 100 scale by 1000.
		if(pos.getAssetType() != AssetType.WAR)
			posSize *= pos.getMultiplier();

		double refValue = valueless ? 0 : getPositionMarkValue(pos, mgr, rangeRef);

		// Example: y 2.5, scaled size 1000 and mark value 2000 give 500.
		for (int i = 0; i < prs.size(); i++) {
			final double volatility = prs.getY(i);
			prs.setY(i, volatility * posSize - refValue);
		}
		return prs;
	}

	/**
	 * COST uses the position cost, MODEL uses the model value, and anything else gives zero. A NaN
	 * is logged but still returned, and it turns every point of that position into NaN.
	 */
	public static <P extends PositionIf> double getPositionMarkValue(P pos, TPSManagerIf<P> tpsmi, RangeReference rangeRef) {
		double val;

		switch (rangeRef) {
		case COST:
			val = tpsmi.getPositionCost(pos);
			break;
		case MODEL:
			val = tpsmi.positionModelValue(pos);
			break;
		case ZERO:
		// ZERO and unknown references subtract nothing.
		default:
			val = 0;
			break;
		}

		if (Double.isNaN(val))
			LogWriter.Warn(VolCoord2TPSAggregationTools.class, "Missing mark value", pos, rangeRef);

		return val;
	}

	/**
	 * The two put-subset scan types that getMergedTPS adds.
	 */
	public static final Set<PriceScanType> PRICE_GRID_MARKER_SERIES = Collections.unmodifiableSet(EnumSet.of(PriceScanType.PS_TYPE_PVU, PriceScanType.PS_TYPE_PVD));

}
