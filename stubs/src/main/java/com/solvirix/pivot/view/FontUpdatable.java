/* Stand-in for the pivot-grid library (com.solvirix.pivot): FontUpdatable. */
package com.solvirix.pivot.view;

public interface FontUpdatable {
}
