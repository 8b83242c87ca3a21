/* Stand-in for the pivot-grid library (com.solvirix.pivot): HeaderAdapter. */
package com.solvirix.pivot.view;

public interface HeaderAdapter {
}
