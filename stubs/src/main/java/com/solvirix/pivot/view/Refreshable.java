/* Stand-in for the pivot-grid library (com.solvirix.pivot): Refreshable. */
package com.solvirix.pivot.view;

public interface Refreshable {
}
