/* Stand-in for the pivot-grid library (com.solvirix.pivot): HeaderHoverSupport. */
package com.solvirix.pivot.view;

public class HeaderHoverSupport {
}
