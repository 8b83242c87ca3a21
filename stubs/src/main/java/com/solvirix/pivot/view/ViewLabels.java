/* Stand-in for the pivot-grid library (com.solvirix.pivot): ViewLabels. */
package com.solvirix.pivot.view;

public class ViewLabels {
}
