/* Stand-in for the pivot-grid library (com.solvirix.pivot): ContractSelectListener. */
package com.solvirix.pivot.util;

public interface ContractSelectListener {
}
