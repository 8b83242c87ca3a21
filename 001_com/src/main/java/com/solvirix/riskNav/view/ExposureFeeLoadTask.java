/*
 * Runnable that merges one batch of per-account exposure fees into the table model's fee map and
 * column key set, then notifies the table. A batch that adds an account or a fee name triggers
 * refreshFor, since the table's shape has changed; one that only updates known values just fires
 * fireTableDataChanged.
 */
package com.solvirix.riskNav.view;

import java.util.Iterator;
import java.util.Map;

import riskfeed.api.AccountITF;
import riskfeed.api.RiskPortfolioDescriptors.ExposureFeeMap;

/** Merges a batch of exposure fees per account into the table model.
 */
class ExposureFeeLoadTask implements Runnable {
    /**
     * Raw map whose entries must be AccountITF to ExposureFeeMap, or iteration throws
     * ClassCastException.
     */
    final Map feeMap;
    final ExposureTableModel owner;

    ExposureFeeLoadTask(ExposureTableModel inOwner,
                        Map inFeeMap) {
        owner = inOwner;
        feeMap = inFeeMap;
    }
    
    @Override
    public void run() {
        String token = AppState.token();
        boolean accountsChanged = false;
        boolean columnsChanged = false;
                
        Iterator<Map.Entry<AccountITF,ExposureFeeMap>> feeMapIterator = feeMap.entrySet().iterator();
        while(feeMapIterator.hasNext()) 
        {
            Map.Entry<AccountITF,ExposureFeeMap> entry = feeMapIterator.next();
            
            AccountITF feeKey = entry.getKey();
            // Keys match by account id only, so an account already in the model counts as an
            // update, not an addition.
            AccountKey key = new AccountKey(feeKey.account(),feeKey.displayName());
            if(token == null) {
                owner.refreshFor(owner);
                owner.fireTableDataChanged();
                return;
            }
            
            ExposureFeeMap oldValue = owner.feesByAccount.put(key, new ExposureFeeMap(entry.getValue() )); // make a defensive copy
            if(oldValue == null) {
                accountsChanged = true;
            }
            // addAll returns true only when at least one fee name is new, e.g. adding {A, B} to
            // {A} returns true.
            boolean changed = owner.columnKeys.addAll(entry.getValue().keySet());
            if(changed) {
                columnsChanged = true;
            }
        }
        
        if(token != null && (accountsChanged || columnsChanged)) {
            owner.refreshFor(owner);
            return;
        }
        owner.fireTableDataChanged();
    }
}
//----------------------------------------------------------------------------------------------------------------------
