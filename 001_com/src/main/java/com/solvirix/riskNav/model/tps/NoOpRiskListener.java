/*
 * Implements RiskListener with every callback doing nothing. It reports itself inactive and every
 * contract as invalid. RiskListener.NO_OP shares one instance of it.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.RiskNavConstants.Confidence;

import java.util.Map;

import psagg.WorstCaseVar;

/**
 * No-op implementation of RiskListener.
 */
final class NoOpRiskListener implements RiskListener
{
    /**
     * The answers are fixed: every contract is invalid and the listener is never active, because
     * setActive stores nothing.
     */
    @Override public boolean isValidFor(ContractID conid, double mark)  { return false; }
    @Override public boolean isActive() { return false; }
    @Override public void setActive(boolean active) { }
    @Override public void reset() { }

    @Override
    public void onSettingsChange(AbstractTpsManager mgr, PositionFilter key)
    {
    }

    @Override
    public void onContractChange(AbstractTpsManager mgr, ContractID conid)
    {
    }

    @Override
    public void onScanResult(AbstractTpsManager mgr, PositionFilter key, ContractID conid, Confidence confidence,
                             WorstCaseVar worstCase, Map<String, WorstCaseVar> entryVars)
    {
    }

    @Override
    public Double lookupValue(String risk, String shock, String vol, ContractID conId, String local)
    {
        // Returns null rather than a number, so every lookup reports that no value is available.
        return null;
    }
}
