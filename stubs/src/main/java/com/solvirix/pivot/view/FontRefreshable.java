/* Stand-in for the pivot-grid library (com.solvirix.pivot): FontRefreshable. */
package com.solvirix.pivot.view;

public interface FontRefreshable {
}
