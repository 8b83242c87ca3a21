/* Stand-in for the pivot-grid library (com.solvirix.pivot): UpdateListener. */
package com.solvirix.pivot.util;

public interface UpdateListener {
}
