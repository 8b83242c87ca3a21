/*
 * Orders alarm tree keys: two contract IDs by the positions the shared contract lookup gives them,
 * and anything else by comparing string forms.
 */
package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Messages;

import java.util.Comparator;

/** Sorts contracts by their known positions, anything else by its string form */
class ContractComparator implements Comparator<Object> { 
	final AlarmTreeNode tree;
	
	ContractComparator(AlarmTreeNode node) {
		this.tree = node;
	}
	@Override
	public int compare(Object obj1, Object obj2) {
		boolean isContracts = obj1 instanceof ContractID;

		if (isContracts) {
			ContractID cid1 = (ContractID)obj1, cid2 = (ContractID)obj2; 
			ContractLookup cl = Messages.getContractLookup();
			if (cl != null) {
				ContractPosition p1 = cl.getContractPosition(cid1);
				ContractPosition p2 = cl.getContractPosition(cid2);
				// If the lookup is absent or either contract has no position, the pair falls back
				// to string order.
				if (p1 != null && p2 != null) {
					return p1.compareTo(p2);
				}
			}
		}
		// Example: string order puts "B10" before "B9" because '1' precedes '9'.
		return obj1.toString().compareTo(obj2.toString());
	}
}
