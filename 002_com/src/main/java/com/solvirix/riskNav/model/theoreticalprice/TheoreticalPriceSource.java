package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Predicates;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.Messages;

import psagg.PositionHierarchy;
import psagg.ScanAggregation.ScanPriceSource;
import psagg.TPSAggregation;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSetIf;

/**
 * Price source that resolves the theoretical price sets of contracts through the positions
 * of a {@link PositionHierarchy}, falling back to a scenario lookup.
 */
class TheoreticalPriceSource extends ScanPriceSource {

	/** The model */
	final FilteredAggregationModel owner;

	/** The hierarchy used inside this source */
	final PositionHierarchy hierarchy;

	TheoreticalPriceSource(FilteredAggregationModel owner, PositionHierarchy hierachy) {
		this.owner = owner;
		this.hierarchy = hierachy;
	}

	public TheoreticalPriceSet findPriceSet(ContractID conid) {
		// only positive conids are looked up
		if (conid.getConid() > 0) {
			// the contract of any position holding the conid
			ScenarioPosition sp = (ScenarioPosition) hierarchy.findAny(conid, Predicates.<ScenarioPosition> alwaysTrue());
			TpsContract tpsc = (sp != null ? sp.getContract() : null);
			// A position found in the hierarchy takes precedence; scenario lookups are only used
			// when no position holds the conid.
			if (tpsc == null) {
				// look up by the root scenario, then by the conid's scenario
				try {
					tpsc = Messages.services().getTpsRegistry().getContract(hierarchy.getRoot().getScenarioId(), owner.settings.getName(), conid);
				} catch (ScenarioNotFoundException e) {
					try {
						// The second lookup uses the conid's own scenario; if that also fails only
						// a warning is logged and null is returned.
						tpsc = Messages.services().getTpsRegistry().getContract(owner.getScenarioForConid(conid), owner.settings.getName(), conid);
					} catch (ScenarioNotFoundException e2) {
						LogWriter.Warn(TPSAggregation.class, e2);
					}
				}
			}

			return tpsc != null ? tpsc.resolve(true, owner.getPriceContext()) : null;
		}
		return null;
	}

	public PriceScan getPriceScan(ContractID conid) {
		final TheoreticalPriceSet tps = findPriceSet(conid);
		// Only the delta price scan is returned; a missing price set gives null.
		return (tps != null ? tps.getPriceScan(PriceScanType.PS_TYPE_DELTA) : null);
	}

	public TheoreticalPriceSetIf getTPS(ContractID conid) {
		return findPriceSet(conid);
	}
}
