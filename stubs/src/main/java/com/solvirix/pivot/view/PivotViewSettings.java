/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotViewSettings. */
package com.solvirix.pivot.view;

public class PivotViewSettings {
}
