/* Stand-in for the pivot-grid library (com.solvirix.pivot): ContractSelectListener, told when the user picks a contract in a grid field. */
package com.solvirix.pivot.util;

import javax.swing.JComponent;

public interface ContractSelectListener {

	void onContractSelect(JComponent source, String fieldName);
}
