/* Stand-in for the pivot-grid library (com.solvirix.pivot): HtmlUtil. */
package com.solvirix.pivot.view;

public class HtmlUtil {
}
