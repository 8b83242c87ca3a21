/* Stand-in for the pivot-grid library (com.solvirix.pivot): HeaderMouseHandler. */
package com.solvirix.pivot.view;

public class HeaderMouseHandler {
}
