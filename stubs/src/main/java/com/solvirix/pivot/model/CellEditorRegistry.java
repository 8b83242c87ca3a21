/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellEditorRegistry. */
package com.solvirix.pivot.model;

public class CellEditorRegistry {
}
