/* Stand-in for the pivot-grid library (com.solvirix.pivot): HtmlStyle. */
package com.solvirix.pivot.view;

public class HtmlStyle {
}
