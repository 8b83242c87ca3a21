/*
 * Handles store action events: it parses the action command back into a contract ID, looks up that
 * contract's position, and saves the position's dollar delta, not the sensitivity, to the database
 * through AppLog's connection. Contracts with no position are ignored.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.AppLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

public class SensitivityActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
        final ContractID stockContractId = ContractID.valueOf(e.getActionCommand());

        ContractPosition pos = ContractLookup.getPosition(stockContractId);
        if (pos == null)
            return ;

        Double newVal = pos.getDollarDelta();

        DbUtils.saveValues(AppLog.getConnection(), Collections.singletonMap(stockContractId, newVal));
    }
}
