/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotTableModel, the table model of a pivot grid (see PivotModel). */
package com.solvirix.pivot.model;

import javax.swing.table.AbstractTableModel;

public abstract class PivotTableModel extends AbstractTableModel {
}
