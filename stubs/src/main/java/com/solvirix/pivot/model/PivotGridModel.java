/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotGridModel. */
package com.solvirix.pivot.model;

public class PivotGridModel {
}
