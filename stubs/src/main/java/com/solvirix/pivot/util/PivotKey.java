/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotKey. */
package com.solvirix.pivot.util;

public class PivotKey {
}
