/* Stand-in for the pivot-grid library (com.solvirix.pivot): AxisCoordinates. */
package com.solvirix.pivot.util;

public class AxisCoordinates {
}
