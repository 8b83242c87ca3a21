/* Stand-in for the pivot-grid library (com.solvirix.pivot): HeaderMouseListener. */
package com.solvirix.pivot.view;

public class HeaderMouseListener {
}
