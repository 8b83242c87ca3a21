/* Stand-in for the pivot-grid library (com.solvirix.pivot): SymbolSelectionListener. */
package com.solvirix.pivot.util;

public interface SymbolSelectionListener {
}
