package com.solvirix.riskNav.margin;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.driver.PscanEnvAdapter.ScanType;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.model.theoreticalprice.VolCoord2TPSAggregationTools;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import psagg.PositionIf;
import psagg.PricescanTools.RangeReference;
import psagg.TPSManagerIf;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf;
import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.StudySnapshot;
import riskenv.ia.StudySnapshot.Contract;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

/** Margin scan source built from VolCoord2 price grids */
public class VolCoord2Margin extends AbstractMarginScan {
	/**
	 * Construct margin scan source
	 * @param contractId 	the regulated contract
	 * @param positions source for portfolio positions
	 * @param tpsManager		source for theoretical price sets
	 */
	public VolCoord2Margin(ContractID contractId, PositionSource positions, TPSManagerIf<PositionIf> tpsManager) {
		super(contractId, positions, tpsManager);
	}


	/** Build the price scans */
	@Override
	protected boolean buildScans() {
		if (!loaded)
			return false;
		pending = false;
        // Without a snapshot, any position whose registry price set is missing or invalid leaves
        // the build pending; with a snapshot this check is skipped and the snapshot is used to
        // find the contract.
        if (!hasSnapshot() && getPositionHierarchy().hasAny(VolCoord2Margin::hasInvalidPriceSet)) {
            pending = true;
            return false;
        }
		TpsContract tps = TpsRegistry.find(contractId);
		if (tps == null && hasSnapshot()) {
			StudySnapshot snapshot = getSnapshot();
			Contract contract = snapshot.contract(contractId);
			// walk down through derivative levels to the first non-derivative contract
			while (contract != null && contract.type().isDerivative()) {
				ContractID underId = contract.underid();
				contract = underId == null ? null : snapshot.contract(underId);
			}
			if (contract != null)
				tps = TpsRegistry.findConid(contract.conid());
		}
		// Both the direct lookup and the snapshot walk failed, so the build stays pending and is
		// retried.
		if (tps == null) {
			pending = true;
			return false;
		}
		
	    if (tps.category() == TabCategory.VolatilityProducts)
	        priceSet = VolCoord2TPSAggregationTools.getPortfolioTPS(contractId, getPositionHierarchy(), tpsManager, RangeReference.ZERO, UnderDomainType.AbsolutePrice);
	    else {
	        // Non-volatility products go through the generic builder and count as built even when
	        // the result is empty or null.
	        priceSet = buildTps(tpsManager, ScanType.CLS_VOLCOORDINATED2);
	        reset();
	        return true;
	    }

        // Only the volatility path needs a non-empty down grid; a missing one leaves the build
        // pending.
        if (pending = (priceSet==null || priceSet.getPriceScan(PriceScanType.PS_TYPE_PRICE_GRID_DOWN) == null || priceSet.getPriceScan(PriceScanType.PS_TYPE_PRICE_GRID_DOWN).isEmpty()))
	    	return false;
        reset();
        return true;
	}


	/** Evaluate the price scan at the base price */
	@Override
	public void reset() {
		if (priceSet == null) {
			evalPrice = Double.NaN;
			return;
		}

        double basePrice = getBasePrice();
		PriceScanIf priceGrid = priceSet.getPriceScan(PriceScanType.PS_TYPE_PS);
		// fall back to the down grid, then the up grid, when the scan does not cover the base price
		if (PriceScanIf.isEmpty(priceGrid) || !priceGrid.containsX(basePrice)) {
			if (priceSet.hasValidScan(PriceScanType.PS_TYPE_PRICE_GRID_DOWN))
				priceGrid = priceSet.getPriceScan(PriceScanType.PS_TYPE_PRICE_GRID_DOWN);
		}
		if (PriceScanIf.isEmpty(priceGrid) || !priceGrid.containsX(basePrice)) {
			if (priceSet.hasValidScan(PriceScanType.PS_TYPE_PRICE_GRID_UP))
				priceGrid = priceSet.getPriceScan(PriceScanType.PS_TYPE_PRICE_GRID_UP);
		}

		// A grid that is still not spanning the base price is used as is; only a null grid gives
		// NaN.
		if (priceGrid == null)
			evalPrice = Double.NaN;
		else {
	   		double min = priceGrid.getMinX();
	   		// A base price below the grid's minimum takes the mid value rather than extrapolating.
	   		int i = basePrice < min? -1 : basePrice == min? 0 : 1;
	   		if (i < 0)
	   			evalPrice = priceGrid.getMidY();
	   		else {
	   			double max = priceGrid.getMaxX();
	   			i = basePrice > max? 1 : basePrice == max? 0 : -1;
	      	    // At or inside both ends the grid is interpolated; above the maximum the mid value
	      	    // is used, as below the minimum.
	      	    evalPrice = i > 0 ? priceGrid.getMidY() : PriceScan.eval(priceGrid, basePrice);
	   		}
		}
	}
	
	
	/** Check whether a position has no valid price set */
	private static boolean hasInvalidPriceSet(PositionIf pi) {
		TpsContract tps = TpsRegistry.find(pi.getConid());
		
		// A registry entry with a null or invalid price set counts the same as no entry.
		return tps==null || tps.priceSet()==null || !tps.priceSet().isValid();
	}


}
