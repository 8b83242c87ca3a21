/*
 * Builds the margin scan from the CLS aggregation and adds the main scan of a vol-coordinated CLS
 * build as a PS_TYPE_VOLCOORD scan. The build waits, marking itself pending, while any position
 * lacks a valid price scan and no snapshot exists. isTheoretical then retries it on later calls
 * until it succeeds.
 */
package com.solvirix.riskNav.margin;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.driver.PscanEnvAdapter;

import psagg.PositionIf;
import psagg.PricescanTools;
import psagg.TPSManagerIf;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf;

/**
 * Margin scan built from the CLS aggregation, with the vol-coordinated scan added.
 */
public class ClassMarginScan extends AbstractMarginScan {

    public ClassMarginScan(ContractID contractId, PositionSource context, TPSManagerIf<PositionIf> tpsManager) {
        super(contractId, context, tpsManager);
    }

    @Override
    protected boolean buildScans() {
        // Guards direct calls; isTheoretical sets loaded before calling this.
        if (!loaded) {
            return false;
        }
        // Cleared first so that a successful build ends isStressed. Only the snapshot check below
        // sets it again.
        pending = false;

        // positions without a valid price scan can only be built from a snapshot
        if (getPositionHierarchy().hasAny(ClassMarginScan::lacksValidPricescan)) {
            if (!hasSnapshot()) {
                // Returning here leaves priceSet and evalPrice as any earlier build left them.
                pending = true;
                return false;
            }

            priceSet = buildTpsWithSettings(tpsManager, PscanEnvAdapter.ScanType.CLS, PricescanTools.AggregationSetting.config(true, true));
        } else {
            priceSet = buildTpsWithSettings(tpsManager, PscanEnvAdapter.ScanType.CLS, PricescanTools.AggregationSetting.config(true, true));
        }

        // A second aggregation over the same hierarchy; only its main scan is kept.
        PriceScan cc = buildTps(tpsManager, PscanEnvAdapter.ScanType.CLS_VOLCOORDINATED).getPriceScan();

        // A null main scan leaves the vol-coordinated scan out of the set.
        if (cc != null) {
            PriceScan pscan = new PriceScan(cc.size(), cc.getMidIndex(), PriceScanIf.PriceScanType.PS_TYPE_VOLCOORD);
            pscan.addAll(cc);
            priceSet.addScan(pscan);
        }

        // Recomputes evalPrice from the new main scan at the current base price.
        reset();
        return true;

    }

    private static boolean lacksValidPricescan(PositionIf pi) {
        return !pi.hasValidPricescan();
    }

}
