package com.solvirix.riskNav.view;

import com.ib.jolt.util.Consumer;
import com.ib.jolt.util.log.LogWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import riskfeed.api.AccountITF;
import riskfeed.api.RiskPortfolioDescriptors.ExposureFeeMap;

/** A Consumer of the charged exposure fees per account; it logs the accounts and hands the fees to the
 * table model of the owning dialog.
 */
class ExposureFeeConsumer implements Consumer<Map<AccountITF, ExposureFeeMap>> {
    /**
     * Dialog whose table model receives the fees.
     */
    final ChargedFeeExportDialog owner;

    /**
     * Instantiates a new fee consumer.
     *
     * @param inOwner the dialog showing the fees
     */
    ExposureFeeConsumer(ChargedFeeExportDialog inOwner) {
        owner = inOwner;
    }

    /**
     * Collects the account ids for the log line, then loads the whole map into the dialog's table
     * model.
     */
    public void handleFeeMap(Map<AccountITF, ExposureFeeMap> inExposureFeeMap) {
        String token = AppState.token();
        // Sized to the number of accounts, one id per entry.
        List<String> keyList = new ArrayList<String>(inExposureFeeMap.size());
        for (AccountITF o : inExposureFeeMap.keySet()) {
            keyList.add(o.account());
            if(token == null) {
                return;
            }
        }
        LogWriter.Info(this, new Object[]{"Update charged exposure fee report", keyList});
        ChargedFeeExportDialog.getTableModel(owner).loadFees(inExposureFeeMap);
    }

    /**
     * Consumer entry point; all work is done in handleFeeMap.
     */
    @Override public void consume(Map<AccountITF, ExposureFeeMap> inGenericObject) {
        handleFeeMap(inGenericObject);
    }
}
//----------------------------------------------------------------------------------------------------------------------
