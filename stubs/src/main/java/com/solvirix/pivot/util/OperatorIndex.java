/* Stand-in for the pivot-grid library (com.solvirix.pivot): OperatorIndex. */
package com.solvirix.pivot.util;

public interface OperatorIndex {
}
