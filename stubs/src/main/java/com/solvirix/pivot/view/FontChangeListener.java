/* Stand-in for the pivot-grid library (com.solvirix.pivot): FontChangeListener. */
package com.solvirix.pivot.view;

public interface FontChangeListener {
}
