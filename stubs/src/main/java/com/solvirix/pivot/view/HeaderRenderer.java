/* Stand-in for the pivot-grid library (com.solvirix.pivot): HeaderRenderer. */
package com.solvirix.pivot.view;

public class HeaderRenderer {
}
