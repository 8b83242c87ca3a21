/*
 * Resolves prices, price scan handles and contract parameters for margin calculations, preferring
 * a study snapshot when one is given and the inherited RiskContractSource lookups otherwise.
 * getPrice reads the snapshot price or a price scan mid value; otherwise it takes the inherited
 * price and, if that is NaN for a non-derivative, searches the position hierarchy for a derivative
 * on it and uses that derivative's underlying mid price. Resolved handles go into the shared
 * tpsCache, so later lookups for a conid return the first handle stored.
 */
package com.solvirix.riskNav.margin;

import static riskenv.ia.PriceScanIf.PriceScanType.PS_TYPE_PS;
import static riskenv.ia.TheoreticalPriceSet.BasePriceType.Close;
import static riskenv.ia.TheoreticalPriceSet.BasePriceType.VolCoord2;

import com.ib.jolt.math.Accumulator;
import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.driver.FallbackPriceSet;
import com.solvirix.riskNav.driver.PscanEnvAdapter.ScanType;
import com.solvirix.riskNav.driver.RiskContractSource;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;

import java.util.Map;

import psagg.ContractParameterIf;
import psagg.PositionHierarchy;
import psagg.PositionIf;

import riskenv.ia.StudySnapshot;
import riskenv.ia.TheoreticalPriceSet.BasePriceType;
import riskenv.ia.TheoreticalPriceSetIf;

/** Contract source that prefers prices and price scans from a study snapshot and caches the resolved price scan handles */
final class PriceScanResolver extends RiskContractSource
{
    /**
     * May be null; every snapshot path either checks for null or is only reached when it is set.
     */
    final StudySnapshot snapshot;
    final PositionHierarchy<PositionIf> hierarchy;
    /**
     * Supplied by the caller and possibly shared; entries are added here but never removed.
     */
    final Map<ContractID, TheoreticalPriceSetIf> tpsCache; 

    // selects the snapshot's base price type
    final ScanType scanType2;


    /** Ctor */
    PriceScanResolver( TpsRegistry tpsRegistry, ScanType scanType, StudySnapshot snap, PositionHierarchy<PositionIf> hiera, Map<ContractID, TheoreticalPriceSetIf> tpsCache, ScanType scanType2)
    {
        // no tab: each contract's scans are read as its own tab holds them
        super( null);
        this.snapshot = snap;
        this.hierarchy = hiera;
        this.tpsCache = tpsCache;
        this.scanType2 = scanType2;
    }


    @Override
    public Double getPrice( ContractID conId, String whatScan)
    {
        // The snapshot serves only lookups with no scan name; named scans, or a missing snapshot,
        // use the inherited price followed by the underlying fallback in fCheck.
        return snapshot != null && whatScan == null ? getSnapshotPrice( conId, whatScan) : fCheck( conId, whatScan, super.getPrice( conId, whatScan));
    }


    private Double getSnapshotPrice( ContractID conId, String whatScan)
    {
        StudySnapshot.Contract contract = snapshot.contract( conId);
        double price = contract != null ? contract.price() : Double.NaN;
        // With no snapshot price the contract's PS-type price scan mid value is used; the result
        // stays NaN if neither exists.
        if ( Double.isNaN( price))
        {
            TheoreticalPriceSetIf tpsi = getPriceScanHandle( conId, whatScan, false);
            price = tpsi != null ? tpsi.getPriceScan( PS_TYPE_PS).getMidY() : Double.NaN;
        }
        return price;
    }


    /** Falls back to the underlying mid price of a derivative position in the hierarchy */
    private  Double fCheck( ContractID conId, String whatScan, Double v)
    {
        // Without contract parameters the asset type can't be checked, so a missing price is
        // returned as NaN.
        if ( Double.isNaN( Doubles.notNull( v)) && getContractParam( conId) == null)
            return Double.NaN;
        if ( Double.isNaN( Doubles.notNull( v)) && !getContractParam( conId).getAssetType().isDerivative())
        {
            // Starts at NaN, so the price stays NaN when no derivative in the subtree has a usable
            // handle.
            Accumulator.Double uPrice = Accumulator.doubles( Double.NaN);
            hierarchy.findAnyInSubtree( conId, pi -> acceptUnderlyingPrice( conId, whatScan, uPrice, pi));
            
            v = uPrice.get();
        }
        return v;
    }

    
    /** Takes the underlying mid price from a derivative of the given contract; true stops the search */
    private boolean acceptUnderlyingPrice( ContractID ofConid, String whatScan, Accumulator.Double uPrice, PositionIf pi)
    {
        boolean stop = false;
        if ( pi.getAssetType().isDerivative())
        {
            TpsContract tpsContract = TpsRegistry.getContract( pi.getConid());
            // Only registered derivatives whose underlying is the requested contract qualify;
            // others return false and the search goes on.
            if ( tpsContract != null && ofConid.equals( tpsContract.getUnderlyingConid()))
            {
                TheoreticalPriceSetIf tpsi =  getPriceScanHandle( pi.getConid(), whatScan, false);
                if ( tpsi != null)
                {
                    uPrice.set( tpsi.getUnderlyingMidPrice());
                    stop = true;
                }
            }
        }
        
        return stop;
    }


    @Override
    public TheoreticalPriceSetIf getPriceScanHandle( ContractID conId, String whatScan, boolean forConfig)
    {
        // A cache hit skips everything below, so the first handle stored for a conid wins whatever
        // whatScan or forConfig later calls pass; null results aren't cached and are looked up
        // again.
        TheoreticalPriceSetIf tpsi = tpsCache.get( conId);
        if ( tpsi == null)
        {
            if ( forConfig || snapshot == null)
                tpsi = super.getPriceScanHandle( conId, whatScan, forConfig);
            else
            {
                Map<BasePriceType, TheoreticalPriceSetIf> map = snapshot.tpsBySid( conId);
                // The snapshot keeps one set per base price type: CLS_VOLCOORDINATED2 picks
                // VolCoord2 and every other scan type picks Close.
                tpsi = map != null ? map.get( scanType2 == ScanType.CLS_VOLCOORDINATED2 ? VolCoord2 : Close) : null;
                // For CLS_VOLCOORDINATED the Close set is wrapped with the asset type's fallback
                // from TpsRegistry; without contract parameters it stays unwrapped and is cached
                // that way.
                if ( tpsi != null && scanType2 == ScanType.CLS_VOLCOORDINATED)
                {
                    ContractParameterIf cp = getContractParam( conId);
                    if ( cp != null)
                        tpsi = new FallbackPriceSet( tpsi, TpsRegistry.fallbackFor( cp.getAssetType()));
                }
            }
                
            if ( tpsi != null)
                tpsCache.put( conId, tpsi);
        }

        return tpsi;
    }


    @Override
    public ContractParameterIf getContractParam( ContractID conId)
    {
        // The inherited lookup wins; the snapshot is used only for contracts it lacks, and a new
        // adapter is built on each such call.
        ContractParameterIf cp = super.getContractParam( conId);
        if ( cp == null && snapshot != null)
        {
            StudySnapshot.Contract contract = snapshot.contract( conId);
            cp = contract != null ? new  ContractParamAdapter( this, contract) : null;
        }
        
        return cp;
    }


    @Override
    public String getDebugStringForContract( ContractID conId, String whatScan)
    {
        // Contracts that Messages.findTpsContract finds get null; otherwise the snapshot's text
        // for the contract is preferred over the bare conid.
        if ( Messages.getInstance().findTpsContract( conId) != null)
            return null;
        if ( snapshot == null)
            return conId.toString();
        StudySnapshot.Contract contract = snapshot.contract( conId);
        return contract != null ? contract.toString() : conId.toString();
    }
}
