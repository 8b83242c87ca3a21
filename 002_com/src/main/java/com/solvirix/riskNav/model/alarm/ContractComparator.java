/*
 * Orders the keys used to sort a node's children. Two contract IDs compare by their registered
 * TpsContract, and every other case falls back to comparing string forms.
 */
package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;

import java.util.Comparator;

/**
 * Orders child keys: contracts by their TpsContract where known,
 * anything else by its string form.
 */
class ContractComparator implements Comparator<Object> {

	final AlarmTreeNode owner;

	ContractComparator(AlarmTreeNode owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Object o1, Object o2) {
		// Only o1 is type-checked here. When it is a ContractID, o2 is cast to ContractID as well,
		// so both keys must then be contract IDs.
		if (o1 instanceof ContractID) {
			TpsRegistry registry = Messages.getTpsRegistry();
			if (registry != null) {
				TpsContract contract1 = registry.getContract((ContractID) o1);
				TpsContract contract2 = registry.getContract((ContractID) o2);
				if (contract1 != null && contract2 != null) {
					return contract1.compareTo(contract2);
				}
			}
		}
		// Reached when there is no registry or either contract is unregistered; for example, keys
		// "B" and "A" sort with "A" first.
		return o1.toString().compareTo(o2.toString());
	}
}
