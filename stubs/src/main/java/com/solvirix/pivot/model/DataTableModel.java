/* Stand-in for the pivot-grid library (com.solvirix.pivot): DataTableModel. */
package com.solvirix.pivot.model;

public class DataTableModel {
}
