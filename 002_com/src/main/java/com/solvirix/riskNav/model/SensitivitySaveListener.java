/*
 * Saves one contract's value to the database when an action event names that contract, reading the
 * contract id from the command string.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.AppLog;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Map;

/** writes sensitivities to the database */

public class SensitivitySaveListener implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
		final ContractID conid = ContractID.valueOf(e.getActionCommand());
		RiskNavConstants[] constants = TabModel.getConstants();
		final TpsContract tps = TpsRegistry.find(conid);
		if (constants == null || tps == null) {
			// When no TpsContract is registered for the id, nothing is saved.
			if (tps == null)
				return;
		}
		final Double beta = tps.getValue();
		// The saved value is the TpsContract's getValue(), not a value from the sensitivity map,
		// written as a one-entry map over AppLog's connection.
		final Map<ContractID, Double> data = Collections.singletonMap(conid, beta);
		DbUtils.saveValues(AppLog.getConnection(), data);
	}

	
}
