/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotSettings. */
package com.solvirix.pivot.util;

public class PivotSettings {
}
