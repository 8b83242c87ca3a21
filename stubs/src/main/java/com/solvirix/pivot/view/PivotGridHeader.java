/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotGridHeader. */
package com.solvirix.pivot.view;

public class PivotGridHeader {
}
