/*
 * Answers PsAgg contract queries by looking up TpsContract entries in the TpsRegistry returned by
 * AppLog, keyed by contract id and portfolio name. Every public lookup funnels through findTps.
 * When the scenario is missing it either falls back to the registry's portfolio-independent
 * contract or returns a neutral value such as NaN, false or an invalid price set. The static
 * constants array is shared by all instances and by FallbackPriceSet. It starts as a one-element
 * array, so the non-null branches apply unless setConstants(null) is called. The static factories
 * pick a registry-built source, wrapping it in VolCoordinatedContractSource for portfolios that
 * qualify as grouped.
 */
package com.solvirix.riskNav.driver;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.driver.PscanEnvAdapter.ScanType;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioNotFoundException;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.AppLog;
import com.solvirix.riskNav.util.PriceRelationUtil;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import psagg.ContractParameterIf;
import psagg.ContractSourceIf;

import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.PriceVarianceRelation;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSetIf;

import riskpstp.DynPsConstants.VolatilityScenario;

/**
 * Contract source for PsAgg
 */
public class RiskContractSource implements ContractSourceIf {
    /**
     * The scan type FallbackPriceSet substitutes when PS_TYPE_PS is requested.
     */
    public static final PriceScanType defaultScanType = PriceScanType.PS_TYPE_VOLCOORD;
    private final TabCategory tabCategory;
    /**
     * Shared static state: only whether it is null matters to this code, and nothing here guards
     * concurrent updates through setConstants.
     */
    private static RiskNavConstants[] constants = new RiskNavConstants[1];

    public RiskContractSource(TabCategory tabCategory) {
        super();
        this.tabCategory = tabCategory;
    }

    public TabCategory getTabCategory() {
        return tabCategory;
    }

    public PriceVarianceRelation getPrimaryInfo(ContractID conid, String po) {
        final TpsContract tpsContract = resolvePrimaryTps(conid, po);
        return PriceRelationUtil.toPriceRelation(tpsContract, false);
    }

    /**
     * A ScenarioNotFoundException is logged at debug level and replaced by
     * TpsRegistry.contractFor(conid), the registry contract that ignores the portfolio.
     */
    public TpsContract resolvePrimaryTps(ContractID conid, String po) {
        TpsContract result;
        try {
            result = findTps(conid, po);
        } catch (ScenarioNotFoundException noScn) {
            LogWriter.Debug(this, new Object[]{"Using any other to decide the primary info!", conid, po,
                    noScn.getMessage()});
            result = TpsRegistry.contractFor(conid);
        }
        return result;
    }

    public String getDebugStringForContract(ContractID conid, String po) {
        TpsContract tpsContract = null;
        try {
            tpsContract = findTps(conid, po);
        } catch (ScenarioNotFoundException noScn) {
            LogWriter.Warn(this, new Object[]{conid, po, noScn.getMessage()});
        }
        // With constants set and no contract found, the contract id's string is returned instead.
        return (isTurboConstantsActive() && tpsContract == null) ? conid.toString() : tpsContract.toString();
    }

    public boolean isPriceInvalidCategory(ContractID conid, String po) {
        TpsContract tpsContract = null;
        try {
            tpsContract = findTps(conid, po);
        } catch (ScenarioNotFoundException noScn) {
            LogWriter.Debug(this, new Object[]{"Using any other to decide the invalid price category!", conid, po,
                    noScn.getMessage()});
        }
        // A second attempt through the portfolio-independent registry contract, the same fallback
        // resolvePrimaryTps uses.
        if (isTurboConstantsActive() && tpsContract == null) {
            tpsContract = TpsRegistry.contractFor(conid);
        }
        // With constants set and still no contract, the category is reported as valid (false).
        return (isTurboConstantsActive() && tpsContract == null) ?  false : tpsContract.isInvalidCategory();
    }

    @Override
    public ContractParameterIf getContractParam(ContractID conid) {
        return TpsRegistry.contractFor(conid);
    }

    @Override
    public Double getPrice(ContractID conid, String po) {
        TpsContract tpsContract = null;
        try {
            tpsContract = findTps(conid, po);
        } catch (ScenarioNotFoundException noScn) {
            LogWriter.Debug(this, new Object[]{"Can't decide price, missing scenario contract!", po, conid});
        }
        // With constants set, a missing contract gives NaN instead of a price.
        return (isTurboConstantsActive() && tpsContract == null) ? Double.NaN : tpsContract.getPrice();
    }

    @Override
    public TheoreticalPriceSetIf getPriceScanHandle(ContractID conid, String po, boolean isDynamic) {
        // The boolean maps only to DYNAMIC or CLS; the vol-coordinated scan types are reachable
        // only through the static getTpsForScanType.
        final ScanType scanType = isDynamic ? ScanType.DYNAMIC : ScanType.CLS;
        return getTpsForScanType(conid, po, scanType, tabCategory);
    }

    /**
     * Looks up the contract for the portfolio, picks the price set for the scan type, and logs a
     * missing scenario at debug level instead of propagating the exception.
     */
    static public TheoreticalPriceSetIf getTpsForScanType(ContractID conid, String po, ScanType scanType,
            TabCategory tabCategory) {
        TheoreticalPriceSetIf result = null;
        try {
            // std case
            TpsContract tpsContract = findTps(conid, po);
            result = selectPriceSet(scanType, tabCategory, tpsContract);
        } catch (ScenarioNotFoundException noScn) {
            LogWriter.Debug(RiskContractSource.class, new Object[]{"Missing scenario contract", conid, po});
        }

        // fallback without a portfolio: read the price set from another scenario
        if (isTurboConstantsActive()) {
            // The cross-scenario fallback applies only with constants set, no portfolio and a
            // non-dynamic scan type; for example, a CLS request with po == null that found nothing
            // is retried on TpsRegistry.contractFor(conid).
            if (result == null  &&  po == null  &&  !isDynamic(scanType)) {
                TpsContract tpsContract = TpsRegistry.contractFor(conid);
                result = selectPriceSet(scanType, tabCategory, tpsContract);
                if (result != null) {
                    LogWriter.Debug(RiskContractSource.class, new Object[]{"Read CLS from an other scenario",
                            tpsContract == null ? "null" : tpsContract.getScenarioName(), result});
                }
            }
        }
        // Callers never receive null: a missing set becomes an invalid price set for
        // ContractID.INVALID_CONID.
        return result == null ? TheoreticalPriceSet.INVALID_TPS(ContractID.INVALID_CONID) : result;
    }

    private static boolean isDynamic(ScanType scanType) {
        return scanType == ScanType.DYNAMIC;
    }

    /**
     * Returns null for a null contract or an unlisted scan type; CLS and DYNAMIC differ only in
     * the boolean passed to getTps, and both pass the tab category.
     */
    private static TheoreticalPriceSetIf selectPriceSet(ScanType scanType, TabCategory tabCategory,
            TpsContract tpsContract) {
        TheoreticalPriceSetIf result = null;

        if (tpsContract != null) {
            switch (scanType) {
                case CLS:           result = tpsContract.getTps(false, tabCategory); break;
                case DYNAMIC:       result = tpsContract.getTps(true, tabCategory); break;
                case CLS_VOLCOORDINATED:  result = tpsContract.getVolCoordinatedTps(); break;
                case CLS_VOLCOORDINATED2: result = tpsContract.getVolCoordinatedTps2(); break;
                default: break;
            }
        }

        return result;
    }

    /**
     * With constants set, only names accepted by OsaType.isOsaPortfolioName survive and others
     * become null; with null constants the name passes through unchanged.
     */
    public static String filterOsaPortfolio(String po) {
        String filterName = null;
        if (isTurboConstantsActive()) {
            if (po != null  &&  OsaType.isOsaPortfolioName(po)) {
                filterName = po;
            }
        } else {
            filterName = po;
        }
        return filterName;
    }

    /**
     * Uses VolatilityScenario.Uncoordinated as the scenario.
     */
    public static ContractSourceIf createContractSource(Portfolio po, TabCategory tabCat) {
        VolatilityScenario defaultScenario = VolatilityScenario.Uncoordinated;
        return createContractSourceForScenario(po, tabCat, defaultScenario);
    }

    public static ContractSourceIf createContractSourceForScenario(Portfolio po, TabCategory tabCat,
            VolatilityScenario volatilityScenario) {
        ContractSourceIf csptr = null;
        final TpsRegistry tpsRegistry = AppLog.getTpsRegistry();
        // Without a registry no source is built and null is returned.
        if (tpsRegistry != null) {
            // With constants set, a null portfolio goes straight to the scenario-specific source,
            // which avoids dereferencing po below.
            if (isTurboConstantsActive() && po == null) {
                csptr = tpsRegistry.createSourceForScenario(po, tabCat, volatilityScenario);
            } else {
                boolean isGrouped = po.isGrouped();
                // With constants set, a grouped portfolio must also be vol-coordinated to get the
                // wrapped source.
                if (isTurboConstantsActive()) {
                    isGrouped = isGrouped && po.isVolCoordinated();
                }
                if (isGrouped) {
                    // Built without the scenario argument; the wrapper changes only how primary
                    // info is produced.
                    csptr = new VolCoordinatedContractSource(tpsRegistry.createSource(po, tabCat));
                } else {
                    csptr = tpsRegistry.createSourceForScenario(po, tabCat, volatilityScenario);
                }
            }
        }
        // Logs the central portfolio, the registry and a fresh exception so the call path that
        // produced a null source can be traced.
        if (isTurboConstantsActive() && csptr == null) {
            LogWriter.Debug(RiskContractSource.class, new Object[]{"Creating null ContractSourceIf", 
                    "central po: " + AppLog.getCentralPo(),
                    "contract store: " + tpsRegistry,
                    new Exception("Stack trace")});
        }
        return csptr;
    }

    public ContractID getUnderlyingConidForAggregationHierarchy(ContractParameterIf cont) {
        // With constants set, a null parameter yields null instead of an underlying id.
        return ( ((isTurboConstantsActive()) && (cont == null)) ? null : cont.getUnderlyingConid() );
    }
    
    /**
     * With constants set and no registry, returns null instead of throwing. Otherwise the registry
     * receives both the filtered portfolio name and the raw one.
     */
    private static TpsContract findTps(ContractID conid, String po) 
            throws ScenarioNotFoundException {
        boolean isTurboActive = isTurboConstantsActive();
        TpsRegistry tpsRegistry = AppLog.getTpsRegistry();
        return (isTurboActive && tpsRegistry == null)
                ? null
                : tpsRegistry.getContract(filterOsaPortfolio(po), po, conid);
    }

    public static void setConstants(RiskNavConstants[] param) { constants = param; };

    public static RiskNavConstants[] getConstants() { return constants; }

    /**
     * True whenever the shared constants array is non-null, which holds for the initial
     * one-element array.
     */
    private static boolean isTurboConstantsActive() {
        final RiskNavConstants[] currentConstants = RiskContractSource.getConstants();
        return currentConstants != null;
    }

}
