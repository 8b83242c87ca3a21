/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotFontType. */
package com.solvirix.pivot.view;

public class PivotFontType {
}
