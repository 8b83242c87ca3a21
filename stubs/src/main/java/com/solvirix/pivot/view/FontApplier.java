/* Stand-in for the pivot-grid library (com.solvirix.pivot): FontApplier. */
package com.solvirix.pivot.view;

public class FontApplier {
}
