package com.solvirix.riskNav.view.account;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import psagg.CorrVar;
import psagg.WorstCaseVar;

/**
 * Applies new VAR data to the VAR summary panel: the VAR of the worst case,
 * of perfect correlation and of index correlation with their scenarios, and a
 * worst-case row per underlying.
 */
class SummaryUpdateTask implements Runnable {
    private final VarSummaryPanel panel ;
    private final double varLimit ;
    private final CorrVar var ;
    private final CorrVar indexVar ;
    private final Map<ContractID, WorstCaseVar> worstCaseMap ;

    SummaryUpdateTask(VarSummaryPanel panel, ScanFilter positionFilter, double varLimit,
      CorrVar var, CorrVar indexVar, Map<ContractID, WorstCaseVar> worstCaseMap) {
        this.panel = panel ;
        this.varLimit = varLimit ;
        this.var = var ;
        this.indexVar = indexVar ;
        this.worstCaseMap = worstCaseMap ;
    }

    @Override
    public void run() {
        String[] texts = new String[]{
          formatVar(varLimit),
          formatVar(var == null ? Double.NaN : var.getVar()),
          formatVar(indexVar == null ? Double.NaN : indexVar.getVar()),
          VarSummaryPanel.getAllPricesText(),
          VarSummaryPanel.getIndexSymbol() + formatPrice(indexVar == null ? Double.NaN : indexVar.getRefPrice()) } ;
        // one row per underlying of the worst-case data, in label order
        List<Underlying> positions = new ArrayList<Underlying>() ;
        if (worstCaseMap != null) {
            for (ContractID conid : worstCaseMap.keySet()) {
                TpsContract contract = AppLog.getContractRegistry().getContract(conid) ;
                positions.add(new Underlying(conid, contract == null ? String.valueOf(conid) : contract.getLabel())) ;
            }
            Collections.sort(positions) ;
        }
        panel.setVarData(texts, worstCaseMap == null ? Collections.<ContractID, WorstCaseVar>emptyMap() : worstCaseMap, positions) ;
    }

    /** A VAR amount; none while a part of it is missing (NaN or the caller's MAX_VALUE mark). */
    private static String formatVar(double value) {
        return Double.isNaN(value) || value == Double.MAX_VALUE ? "" : VarSummaryPanel.getVarFormat().format(value) ;
    }

    private static String formatPrice(double value) {
        return Double.isNaN(value) ? "" : VarSummaryPanel.getPriceFormat().format(value) ;
    }
}
