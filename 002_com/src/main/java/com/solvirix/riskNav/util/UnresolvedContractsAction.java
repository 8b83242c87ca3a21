/*
 * Prints the contract ids of a weakly held primary portfolio, and of a secondary one if it still
 * exists, in three groups: failed, resolving and plot. Each id is printed with a label from the
 * TPS registry, or from the primary portfolio's contract names when the registry has none. A
 * shared set stops an id from printing twice across groups and portfolios. The set's final
 * contents then go to the IA adapter's dumpUnresolvedPositions under the primary's name.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;

import riskenv.Directory;

final class UnresolvedContractsAction extends AbstractAction
{
	final WeakReference<Portfolio> primarySessionRef;
	final WeakReference<Portfolio> secondarySessionRef;
	UnresolvedContractsAction(WeakReference<Portfolio> primarySessionRef, WeakReference<Portfolio> secondarySessionRef)
	{ this.primarySessionRef = primarySessionRef; this.secondarySessionRef = secondarySessionRef; }

	@Override public boolean isEnabled()
	{
		return true;
	}

	@Override public void actionPerformed(ActionEvent e)
	{
		Portfolio session = primarySessionRef.get();
		if(session == null)
		{
			return;
		}

		// Shared by all six addUnresolved calls. Its size in the footer therefore counts distinct
		// ids across both portfolios and all three groups.
		HashSet<ContractID> unresolved = new HashSet<>();

		TpsRegistry tmgr = AppLog.tpsRegistry();

		// print all unresolved position contracts
		System.out.println("----- Unresolved CONIDs of " + session.getName() + ": ------ ");
		addUnresolved(tmgr, session, unresolved, true, false, false);
		addUnresolved(tmgr, session, unresolved, false, true, false);
		addUnresolved(tmgr, session, unresolved, false, false, true);
		
		Portfolio secondarySession = secondarySessionRef.get();

		//secondary positions
		if(secondarySession != null)
		{
			System.out.println("SECONDARY POSITIONS...");
			addUnresolved(tmgr, secondarySession, unresolved, true, false, false);
			addUnresolved(tmgr, secondarySession, unresolved, false, true, false);
			addUnresolved(tmgr, secondarySession, unresolved, false, false, true);
		}
		System.out.println("-----------[" + unresolved.size() + "]---------------");

		Directory.getInstance().getIaAdapter().dumpUnresolvedPositions(session.getName(), unresolved);
	}

	/**
	 * Each call sets exactly one flag, so the header names one group. getContractIds takes the
	 * flags in a different order (resolving, failed, plot). If the primary portfolio has been
	 * collected meanwhile, even a call for the secondary portfolio returns without printing.
	 */
	public void addUnresolved(TpsRegistry tmgr, Portfolio session, HashSet<ContractID> unresolved, boolean failed, boolean resolving, boolean plot)
	{
		Portfolio session2 = primarySessionRef.get();
		if(session2 == null)
		{
			return;
		}

		Set<ContractID> contracts = session.getContractIds(resolving, failed, plot);
		System.out.println((failed ? " FAILED" : "")+(resolving ? " RESOLVING" : "")+(plot ? " PLOT" : "")
				+": ");
		for(ContractID contractId : contracts)
		{
			if(unresolved.contains(contractId))
			{
				continue;
			}

			// fallback labels always come from the primary session's risk model
			TpsContract contract = tmgr.getContract(contractId);
			String label = contract == null ? session2.getTabs().getContractNames().get(contractId) : contract.getLabel();
			System.out.println("\t"+contractId+": "+label);
		}
		// Ids are added only after the loop, so an id is skipped only when an earlier group or
		// portfolio has already printed it.
		unresolved.addAll(contracts);

	}
}
