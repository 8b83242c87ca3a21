/* Stand-in for the pivot-grid library (com.solvirix.pivot): HeaderHoverController. */
package com.solvirix.pivot.view;

public class HeaderHoverController {
}
