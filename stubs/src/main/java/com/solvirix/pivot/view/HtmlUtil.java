/* Stand-in for the pivot-grid library (com.solvirix.pivot): HtmlUtil, HTML helpers of the grid's labels. */
package com.solvirix.pivot.view;

public class HtmlUtil {

	/** Start of an HTML text in the base font; the caller closes it with "</body></html>". */
	public static String htmlHeader() {
		return FontApplier.getHtmlHeader();
	}
}
