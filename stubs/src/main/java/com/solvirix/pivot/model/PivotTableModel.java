/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotTableModel. */
package com.solvirix.pivot.model;

public class PivotTableModel {
}
