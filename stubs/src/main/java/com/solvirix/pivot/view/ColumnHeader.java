/* Stand-in for the pivot-grid library (com.solvirix.pivot): ColumnHeader. */
package com.solvirix.pivot.view;

public class ColumnHeader {
}
