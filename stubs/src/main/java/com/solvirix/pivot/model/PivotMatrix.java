/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotMatrix. */
package com.solvirix.pivot.model;

public class PivotMatrix {
}
