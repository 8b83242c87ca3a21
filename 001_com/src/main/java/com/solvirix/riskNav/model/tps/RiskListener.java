/*
 * Callback interface that a TPS manager notifies of scan results, contract changes and settings
 * changes. It also carries an active flag, a validity check per contract and mark, and a value
 * lookup keyed by risk, shock, vol, contract and local strings. NO_OP supplies an inactive
 * listener that ignores every call.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.RiskNavConstants.Confidence;

import java.util.Map;

import psagg.WorstCaseVar;

/**
 * Handles scan results, settings changes, and contract updates.
 */
public interface RiskListener
{
    boolean isActive();
    boolean isValidFor(ContractID conid, double mark);

    void onScanResult(AbstractTpsManager mgr, PositionFilter key, ContractID conid,
                      Confidence confidence, WorstCaseVar worstCase,
                      Map<String, WorstCaseVar> entryVars);

    void onContractChange(AbstractTpsManager mgr, ContractID conid);
    void onSettingsChange(AbstractTpsManager mgr, PositionFilter key);

    void setActive(boolean active);
    void reset();

    Double lookupValue(String risk, String shock, String vol, ContractID conId, String local);

    /**
     * Interface fields are implicitly public static final, so every use of NO_OP refers to this
     * single instance.
     */
    RiskListener NO_OP = new NoOpRiskListener();
}
