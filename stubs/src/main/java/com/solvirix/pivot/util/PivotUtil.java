/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotUtil. */
package com.solvirix.pivot.util;

public class PivotUtil {
}
