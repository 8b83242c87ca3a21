/* Stand-in for the pivot-grid library (com.solvirix.pivot): Task. */
package com.solvirix.pivot.util;

public interface Task {
}
