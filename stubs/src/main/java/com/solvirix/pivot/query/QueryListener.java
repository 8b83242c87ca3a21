/* Stand-in for the pivot-grid library (com.solvirix.pivot): QueryListener. */
package com.solvirix.pivot.query;

public interface QueryListener {
}
