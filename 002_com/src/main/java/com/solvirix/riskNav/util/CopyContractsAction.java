/*
 * Swing action that copies the contracts behind the pivot table's selected ConId values to the
 * adapter obtained from the Directory singleton, logging them at info level first.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;

import riskenv.Directory;

final class CopyContractsAction extends AbstractAction {

	final WeakReference<Portfolio> dbRef;	// weak, so the portfolio can be garbage collected

	CopyContractsAction(String actionName, WeakReference<Portfolio> dbRef) {
		super(actionName);
		this.dbRef = dbRef;
	}

	@Override
	public boolean isEnabled() {
		// Overriding this keeps the action enabled whatever setEnabled was called with.
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Portfolio riskNavDb = dbRef.get();
		// Once the portfolio has been collected the action does nothing.
		if (riskNavDb == null)
			return;
		PivotTable modelWrapper = riskNavDb.getPivotTable();
		List<?> contractCfgs = Messages.toContractList(modelWrapper.getSelectedValues("[Measures].[ConId]", false));
		// A null list means there is nothing to copy, so the adapter is not called.
		if (contractCfgs == null)
			return;
		// Every element of the list must be a ContractID for this array copy to succeed.
		ContractID[] contracts = contractCfgs.toArray(new ContractID[0]);
		LogWriter.Info(this, "Copy contracts", Arrays.toString(contracts));
		Directory.getInstance().getIaAdapter().copySelectedContracts(contracts);
	}

}
