/* Stand-in for the pivot-grid library (com.solvirix.pivot): LayoutConstants. */
package com.solvirix.pivot.view;

public class LayoutConstants {
}
