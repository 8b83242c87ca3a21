/* Stand-in for the pivot-grid library (com.solvirix.pivot): SymbolSelectionListener, told when the user picks a symbol in a grid field. */
package com.solvirix.pivot.util;

import javax.swing.JComponent;

public interface SymbolSelectionListener {

	void onSymbolSelected(JComponent requester, String symbol);
}
