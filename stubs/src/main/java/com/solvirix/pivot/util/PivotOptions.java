/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotOptions. */
package com.solvirix.pivot.util;

public class PivotOptions {
}
