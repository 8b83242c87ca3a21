/* Stand-in for the pivot-grid library (com.solvirix.pivot): FontAware. */
package com.solvirix.pivot.view;

public interface FontAware {
}
